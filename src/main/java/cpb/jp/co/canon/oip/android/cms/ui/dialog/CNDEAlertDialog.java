/*
 * Shows a modal AlertDialog fragment whose message and button labels come either from strings or
 * from resource IDs, and reports what closed it. The factory methods pack the listener and texts
 * into the fragment arguments, and onCreateDialog reads them back to build the dialog. The button,
 * cancel, key and show handlers share the inherited buttonPressed, buttonResult, initialized and
 * hasResumed fields. buttonResult is 0 for no result, 1 for the positive button, and 2 for the
 * negative button or a cancel. onDismiss passes it to the listener together with the fragment tag.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;

/**
 * AlertDialogのサブクラス<br>
 * テキストまたはテキストIDでダイアログのメッセージ・ボタン名を指定可能にする
 */
public class CNDEAlertDialog extends CNDEBaseDialog {
    /** 結果なし（ダイアログ破棄） */
    public static final int NO_RESULT = 0;

    /** リスナー */
    public interface DialogListener {
        /** ダイアログ終了時コールバック */
        void onDialogDismissed(final String tag, final int result);

        /** ダイアログShow時コールバック */
        void onDialogShown(final String tag, AlertDialog alertDialog);
    }

    /** リスナー */
    public DialogListener listener = null;

    /**
     * 本クラスのインスタンス生成処理<br>
     * ただし、メッセージ・ボタンテキストは文字列で指定<br>
     * このインスタンスを使用してShowされたダイアログは BACK で抜けられる
     */
    public static CNDEAlertDialog newInstance(final DialogListener listener,
                                              final String message,
                                              final String positiveButtonTitle,
                                              final String negativeButtonTitle) {
        CNDEAlertDialog ds = new CNDEAlertDialog();
        Bundle args = new Bundle();
        // The listener travels in the arguments as a Parcelable, so a non-null listener must
        // implement Parcelable or the cast throws ClassCastException. Dialogs from this factory
        // always let BACK close them.
        args.putParcelable("Listener", (Parcelable) listener);
        if (message != null) {
            args.putString("Message", message);
        }
        if (positiveButtonTitle != null) {
            args.putString("PositiveButtonTitle", positiveButtonTitle);
        }
        if (negativeButtonTitle != null) {
            args.putString("NegativeButtonTitle", negativeButtonTitle);
        }
        args.putBoolean("CloseBack", true);
        ds.setArguments(args);

        return ds;
    }

    /**
     * 本クラスのインスタンス生成処理<br>
     * ただし、メッセージ・ボタンテキストはテキストIDで指定<br>
     * closeBackで戻りキーで抜けられるか決定できる
     */
    public static CNDEAlertDialog newInstanceById(final DialogListener listener,
                                                  final int messageID,
                                                  final int positiveButtonTitleID,
                                                  final int negativeButtonTitleID,
                                                  final boolean closeBack) {
        CNDEAlertDialog ds = new CNDEAlertDialog();
        Bundle args = new Bundle();
        // A null listener and zero IDs are left out of the arguments. onCreateDialog then reads
        // them back as absent: null and 0.
        if (listener != null) {
            args.putParcelable("Listener", (Parcelable) listener);
        }
        if (messageID != 0) {
            args.putInt("MessageID", messageID);
        }
        if (positiveButtonTitleID != 0) {
            args.putInt("PositiveButtonTitleID", positiveButtonTitleID);
        }
        if (negativeButtonTitleID != 0) {
            args.putInt("NegativeButtonTitleID", negativeButtonTitleID);
        }
        args.putBoolean("CloseBack", closeBack);
        ds.setArguments(args);

        return ds;
    }

    /**
     * ダイアログキャンセル時コールバック
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // The first of a button press or a cancel fixes the result. A later cancel leaves
        // buttonResult unchanged, so a positive press stays 1.
        if (buttonPressed == true) {
            return;
        }
        buttonPressed = true;
        // キャンセル
        buttonResult = 2;
    }

    /**
     * ダイアログ生成時コールバック
     *
     * @return Dialogオブジェクト
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The shared state is reset on every dialog creation, including when the fragment
        // recreates its dialog. From here on, hasResumed is used only as a marker that a BACK
        // key-down was just seen.
        this.buttonPressed = false;
        this.buttonResult = 0;
        this.initialized = false;
        // Optional Data
        this.hasResumed = false;

        // Retrieve Additional Options
        Parcelable temp = getArguments().getParcelable("Listener");
        if (temp instanceof DialogListener) {
            listener = (DialogListener)temp;
        }
        int messageID = getArguments().getInt("MessageID", 0);
        String message = getArguments().getString("Message", null);
        int positiveButtonTitleID = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonTitleID = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
        boolean closeBack = getArguments().getBoolean("CloseBack");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A nonzero resource ID wins over a string when both are present. With neither, the dialog
        // has no message.
        if (messageID != 0) {
            builder.setMessage(messageID);
        }
        else if (message != null) {
            builder.setMessage(message);
        }
        // Both positive variants set buttonResult to 1 on the first press only. Further presses
        // are ignored until onShow or onDismiss clears buttonPressed.
        if (positiveButtonTitleID != 0) {
            builder.setPositiveButton(positiveButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDEAlertDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDEAlertDialog.this.buttonPressed = true;
                    // OK
                    CNDEAlertDialog.this.buttonResult = 1;
                }
            });
        }
        else if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDEAlertDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDEAlertDialog.this.buttonPressed = true;
                    // OK
                    CNDEAlertDialog.this.buttonResult = 1;
                }
            });
        }
        // The negative button records 2, the same value a cancel or BACK produces, so the listener
        // cannot tell them apart.
        if (negativeButtonTitleID != 0) {
            builder.setNegativeButton(negativeButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDEAlertDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDEAlertDialog.this.buttonPressed = true;
                    // キャンセル
                    CNDEAlertDialog.this.buttonResult = 2;
                }
            });
        }
        else if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    if (CNDEAlertDialog.this.buttonPressed == true) {
                        return;
                    }
                    CNDEAlertDialog.this.buttonPressed = true;
                    // キャンセル
                    CNDEAlertDialog.this.buttonResult = 2;
                }
            });
        }

        // initialized ends up true exactly when closeBack is false. The key listener checks it on
        // BACK key-up to decide whether BACK may close the dialog.
        if (closeBack == false) {
            this.initialized = true;
        }
        else {
            this.initialized = false;
        }
        final AlertDialog alertDialog = builder.create();

        // ダイアログShow時コールバック
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // Each showing starts with no result. After that, the listener receives the
                // created AlertDialog along with the tag.
                CNDEAlertDialog.this.buttonPressed = false;
                CNDEAlertDialog.this.buttonResult = 0;
                if (CNDEAlertDialog.this.listener != null) {
                    CNDEAlertDialog.this.listener.onDialogShown(getTag(), alertDialog);
                }
            }
        });

        // キー押下イベント
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            /**
             * キー押下イベント：戻るキーは使わせない
             */
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Logs every key event before filtering it.
                CNMLACmnLog.outObjectMethod(3, this, "onKey", "keyCode=" + keyCode);

                // The previous marker is saved and then cleared on every key event. As a result, a
                // BACK key-up counts only when the event just before it was a BACK key-down.
                boolean hasResumedWas = CNDEAlertDialog.this.hasResumed;
                CNDEAlertDialog.this.hasResumed = false;

                // Long-pressed MENU and any SEARCH event are consumed and never reach the dialog.
                // FLAG_LONG_PRESS is 128, so the masked value equals 128 only when that flag is
                // set.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                    && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == 128)) {
                    return true;

                }
                else if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    // DROP
                    return true;
                }
                else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Setting the marker and then returning false lets the key-down continue to
                    // the dialog's default handling.
                    CNDEAlertDialog.this.hasResumed = true;
                    // 通す
                }
                else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Trace with closeBack true: key-down sets the marker; key-up finds it;
                    // initialized is false, so buttonResult becomes 2; returning false lets the
                    // dialog cancel itself; onCancel then sets buttonPressed and keeps 2. A key-up
                    // with no matching key-down just before it is consumed.
                    if (hasResumedWas == false) {
                        return true;
                    }
                    else if (CNDEAlertDialog.this.initialized == true) {
                        return true;
                    }
                    // キャンセル
                    CNDEAlertDialog.this.buttonResult = 2;
                    // 通す
                }
                return false;
            }
        });
        // Touching outside never cancels this dialog, so the touch path never produces result 2.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * ダイアログを閉じる時
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // buttonPressed is cleared so that a later showing can record a result. The listener is
        // told only when the fragment has a tag, which identifies the dialog in the callback.
        super.onDismiss(dialog);
        this.buttonPressed = false;
        if (this.listener != null) {
            if (getTag() != null) {
                this.listener.onDialogDismissed(getTag(), buttonResult);
            }
        }
    }
}
