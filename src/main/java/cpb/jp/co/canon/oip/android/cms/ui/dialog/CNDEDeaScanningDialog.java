/*
 * Shows a progress dialog built by the parent class whose negative button and BACK key report a
 * cancellation to a listener. onCreateDialog hides the negative button title from the parent while
 * it builds the dialog, then adds that button itself. onStart attaches the click handler once the
 * button exists. The canceled flag makes onCancel notify at most once until onDismiss clears it.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

/**
 * ProgressDialogのサブクラス<br>
 * ダイアログのボタンを押してダイアログを閉じるタイプ
 *
 */
public class CNDEDeaScanningDialog extends CNDEProgressDialog {

    /* リスナー */
    public ProgressDialogListener listener2 = null;

    /* キャンセル済みか */
    public boolean canceled = false;

    /**
     * ダイアログキャンセル時コールバック（Back Buttonによる閉じ）
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // One BACK press can reach this method several times: the key listener calls it on
        // key-down and on key-up, and the dialog's own cancel calls it too. The flag lets only the
        // first call notify listener2.
        if (this.canceled) {
            return;
        }
        this.canceled = true;
        if (this.listener2 != null) {
            this.listener2.onDialogCancelled(getTag());
        }
    }

    /**
     * ダイアログ生成<br>
     *
     * @return AlertDialogオブジェクト
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Retrieve Additional Options
        Parcelable l = getArguments().getParcelable("Listener");

        if (l instanceof ProgressDialogListener) {
            this.listener2 = (ProgressDialogListener) l;
        }
        // onCancelでやるので、super.onCreateDialogでcancel無効
        String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
        // !!! NegativeButtonでオートクローズも消す
        getArguments().putString("NegativeButtonTitle", null);
        // The title is removed from the arguments only while the parent's onCreateDialog runs,
        // then restored. The parent thus sees no negative button title, and the arguments still
        // hold it for a later recreation.
        ProgressDialog pd = (ProgressDialog) super.onCreateDialog(savedInstanceState);
        getArguments().putString("NegativeButtonTitle", negativeButtonTitle);
        if (negativeButtonTitle != null) {
            // The button gets no click listener here. onStart later sets the button view's click
            // handler so that a tap calls onCancel.
            pd.setButton(ProgressDialog.BUTTON_NEGATIVE, negativeButtonTitle, (DialogInterface.OnClickListener) null);
            pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode,
                        final KeyEvent event) {
                    // Both key-down and key-up of BACK call onCancel, and returning false still
                    // lets the dialog handle the key. The canceled flag absorbs the repeated
                    // calls.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onCancel(null);
                    }
                    return false;
                }

            });
        }
        return pd;
    }

    /**
     * ダイアログを閉じる前
     *
     * @param dialog DialogInterface
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the flag after dismissal lets the next showing report a cancel again.
        this.canceled = false;
    }

    /**
     * 表示イベント
     */
    @Override
    public void onStart() {
        super.onStart();
        // getButton returns null when no negative button was added, which happens when no negative
        // button title was supplied.
        Button negativeButton = ((ProgressDialog) getDialog()).getButton(ProgressDialog.BUTTON_NEGATIVE);
        if (negativeButton == null) {
            return;
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onCancel(null);
            }
        });
    }
}
