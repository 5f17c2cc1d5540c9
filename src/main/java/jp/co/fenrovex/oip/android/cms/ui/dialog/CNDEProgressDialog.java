/*
 * Wraps a ProgressDialog in a dialog fragment, reading title, message, cancel-button text, maximum
 * and style from its arguments Bundle. The built dialog is held in progressDialog and returned
 * again by later onCreateDialog calls until onDismiss clears it. A cancel (onCancel) and the
 * cancel button both record 2 and call onCancelled, and dismissal reports the result through
 * onClosed.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * プログレスダイアログクラス
 */
public class CNDEProgressDialog extends CNDEBaseDialog {

    /** ダイアログリスナ */
    public ProgressDialogListener listener = null;

    /** プログレスダイアログパラメータ */
    public ProgressDialog progressDialog = null;

    /**
     * プログレスダイアログリスナインターフェース
     *
     */
    public interface ProgressDialogListener {
        /**
         * ProgressDialog表示アクション
         *
         * @param dialogTag ダイアログタグ
         * @param dialog ダイアログ
         */
        public void onShown(String dialogTag, AlertDialog dialog);

        /**
         * ProgressDialog終了アクション<br>
         * アクティビティで選択に対するアクションを設定してください。
         *
         * @param dialogTag ダイアログタグ
         * @param actionButton 0:未操作/2:ButtonCancelClicked
         */
        public void onClosed(String dialogTag, int actionButton);
        /**
         * Progressダイアログのキャンセル実行アクション
         * @param dialogTag ダイアログタグ
         */
        public void onCancelled(String dialogTag);
    }

    /**
     * Unlike the other dialogs here, there is no handled check, so each cancel records 2 and calls
     * onCancelled; a button press dismisses rather than cancels, so one press does not trigger
     * both paths.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        this.actionButton = 2;
        if (this.listener != null) {
            this.listener.onCancelled(this.getTag());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 各フラグ初期化
        this.handled = false;
        this.actionButton = 0;

        // リスナの設定
        Parcelable listenerObj = getArguments().getParcelable("Listener");
        if (listenerObj instanceof ProgressDialogListener) {
            listener = (ProgressDialogListener) listenerObj;
        }

        // 設定値の取得
        String title = getArguments().getString("Title", null);
        String message = getArguments().getString("Message", null);
        String negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);
        // Max reads as 0 when absent, and progress starts at 0 of this maximum.
        int max = getArguments().getInt("Max");
        boolean progressStyle = getArguments().getBoolean("ProgressStyle");

        // ダイアログの作成
        if (progressDialog != null) {
            // Returning the existing instance keeps its current progress; the settings read above
            // are not applied to it again.
            return progressDialog;
        }
        progressDialog = new ProgressDialog(getActivity());

        // タイトルの作成
        if (title != null) {
            progressDialog.setTitle(title);
        }

        // メッセージの作成
        if (message != null) {
            progressDialog.setMessage(message);
        }

        // キャンセルボタンの作成
        if (negativeButtonTitle != null) {
            // A press records 2 and calls onCancelled at most once per showing; the dialog then
            // dismisses itself, so onClosed follows with 2.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
                    negativeButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    actionButton = 2;

                    if (listener != null) {
                        listener.onCancelled(getTag());
                    }
                }
            });
        }

        // プログレスタイプの設定（バーorスピナー型）
        if (progressStyle) {
            // ProgressStyle true gives a spinner; false or absent gives a horizontal bar.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        // プログレスを設定する
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(max);
        progressDialog.setProgress(0);

        // ダイアログ表示コールバックの設定
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // setHandledを未設定(false)にする。
                handled = false;
                // 操作結果を未操作(0)とする。
                actionButton = 0;

                if (listener != null) {
                    // ProgressDialog extends AlertDialog, so the same instance is handed to
                    // onShown.
                    listener.onShown(getTag(), progressDialog);
                }
            }
        });

        // 画面外のタッチイベントによるDialog終了を禁止する。
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.handled = false;
        // Dropping the instance makes the next onCreateDialog build a new dialog from the
        // arguments.
        progressDialog = null;
        if (listener != null && getTag() != null) {
            listener.onClosed(getTag(), this.actionButton);
        }
    }
}
