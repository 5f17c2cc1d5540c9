package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import print.ui.DialogUtils;

/**
 * キャンセル可能なプログレスダイアログ
 */
public class ProgressCancelDialog extends ProgressDialogFragment
{
    /** 結果取得用リスナー */
    public ProgressListener listener2 = null;

    /** キャンセル処理済みの場合にtrue */
    public boolean cancelled = false;

    /**
     * AlertDialog生成メソッド
     *
     * @param savedInstanceState 保存された状態
     * @return AlertDialogインスタンス
     */
    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Parcelable p = this.getArguments().getParcelable("Listener");
        if (p instanceof ProgressListener) {
            this.listener2 = (ProgressListener) p;
        }
        final String n_title_str = this.getArguments().getString("NegativeButtonTitle", null);
        // Removed while the superclass builds the dialog, so the only negative button is the one
        // added below. It is put back afterwards so a recreated dialog gets it too.
        this.getArguments().putString("NegativeButtonTitle", null);
        final ProgressDialog dialog = (ProgressDialog) super.onCreateDialog(savedInstanceState);
        this.getArguments().putString("NegativeButtonTitle", n_title_str);
        if (n_title_str != null) {
            // The null click handler is replaced in onStart by one that reports a cancel without
            // dismissing the dialog.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, n_title_str, (DialogInterface.OnClickListener) null);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface di, final int keyCode, final KeyEvent event) {
                    // Reports the cancel, then returns false so the dialog's own cancel runs. The
                    // cancelled flag keeps the listener from hearing it twice.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        onCancel(null);
                    }
                    return false;
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogUtils.applyApi33Settings(dialog, true, true);
        }

        return dialog;
    }

    /**
     * ダイアログ終了時のコールバックメソッド
     *
     * @param dialog 対象のダイアログ
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        this.cancelled = false;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // The listener hears at most one cancel per showing. onDismiss clears the flag. The
        // dismissal then reports 2, as in the superclass.
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        this.result = 2;
        if (this.listener2 != null) {
            this.listener2.onDialogCancelled(this.getTag());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // super.onStart shows the dialog, so the button view exists from here on. Setting its
        // click listener replaces the default one that would dismiss.
        final ProgressDialog dialog = (ProgressDialog) this.getDialog();
        final View cbtn = dialog.getButton(ProgressDialog.BUTTON_NEGATIVE);
        if (cbtn != null) {
            cbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel(null);
                }
            });
        }
    }
}
