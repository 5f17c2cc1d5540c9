/*
 * Keeps the pending SslErrorHandler in a static field, so every instance reads and clears the same
 * handler. newInstance stores the handler and fills the arguments with the message and button
 * resource IDs, with CloseBack set to true. showOrProceed then either proceeds at once, when it is
 * told positive while a handler is pending, or shows this dialog. Inside the dialog, the button
 * handlers, the back-key path of the key listener and onDismiss all read the field, and each sets
 * it to null after answering.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import print.ui.DialogUtils;

/**
 * Asks whether to continue past an SSL error. The pending SslErrorHandler is answered at most
 * once, with proceed() for the positive button and cancel() for the negative button, the back
 * key or any other dismissal, and is then dropped.
 */
public class SslErrorDialogFragment extends ConfirmDialog {

    /**
     * Set by newInstance and nulled after proceed() or cancel(); a null value makes the button,
     * back-key and dismiss paths skip the answer.
     */
    @Nullable
    public static SslErrorHandler sslErrorHandler;

    /**
     * 新しいインスタンスを作成します。
     * @param handler 認証エラーページ内で行われたアクションを表すSslErrorHandler
     * @return 作成したインスタンス
     */
    public static SslErrorDialogFragment newInstance(@NonNull SslErrorHandler handler) {

        SslErrorDialogFragment fragment = new SslErrorDialogFragment();

        Bundle args = new Bundle();
        sslErrorHandler = handler;
        args.putInt("MessageID", R.string.print_remote_view_ssl_error_message);
        args.putInt("PositiveButtonTitleID", R.string.print_remote_view_continue);
        args.putInt("NegativeButtonTitleID", R.string.print_remote_view_cancel);
        // With CloseBack true, keepOnBack stays false, so the back key closes the dialog and
        // cancels the handler.
        args.putBoolean("CloseBack", true);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * SSLエラーの結果がYESの時にプロシードする。
     * @param positive        SSLエラーの結果
     * @param manager       FragmentManagerのインスタンス
     * @param tag           Fragmentのタグ
     */
    public final void showOrProceed(boolean positive, @NonNull FragmentManager manager, @NonNull String tag) {
        // With positive false, or with positive true and no handler pending, the dialog is shown
        // instead; for example, showOrProceed(true, ...) after the handler was answered shows the
        // dialog again.
        if (positive) {
            // 選択肢が Continue の場合
            if (sslErrorHandler != null) {
                sslErrorHandler.proceed();
                sslErrorHandler = null;
                return;
            }
        }

        // SSLエラーダイアログを表示する
        showDialog(manager, tag);

    }

    /**
     * ダイアログクラスを作成します。
     *
     * @param savedInstanceState 状態情報が格納されたBndle
     * @return 作成されたダイアログ
     */
    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // フラグの初期化
        clicked = false;
        result = 0;
        // keepOnBack and backPressed are inherited; both start false, and keepOnBack becomes true
        // only when CloseBack is false.
        keepOnBack = false;
        backPressed = false;

        int messageId;
        int positiveButtonTitleId;
        int negativeButtonTitleId;
        boolean closeBack;

        // ダイアログ表示内容
        messageId = getArguments().getInt("MessageID", 0);

        // ボタンの文字列リソース
        positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);
        negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);

        // ダイアログを戻るキーで閉じう設定
        closeBack = getArguments().getBoolean("CloseBack");

        // ダイアログの生成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // メッセージ
        if (messageId != 0) {
            builder.setMessage(messageId);
        }

        // Positiveボタン
        if (positiveButtonTitleId != 0) {
            builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのOKは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定
                    result = 1;

                    // The handler proceeds and is cleared before the dialog is dismissed, so
                    // onDismiss finds null and does not follow the proceed with a cancel.
                    if (sslErrorHandler != null) {
                        sslErrorHandler.proceed();
                        sslErrorHandler = null;
                    }
                }
            });
        }

        // NegativeButton
        if (negativeButtonTitleId != 0) {
            builder.setNegativeButton(negativeButtonTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのキャンセルは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定する
                    result = 2;

                    if (sslErrorHandler != null) {
                        sslErrorHandler.cancel();
                        sslErrorHandler = null;
                    }
                }
            });
        }

        // 戻るキーでの終了の可否
        if (!closeBack) {
            keepOnBack = true;
        }

        // 生成
        Dialog dialog = builder.create();

        // ダイアログが表示された時に呼び出されるリスナーの設定
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // ボタン押下済みフラグを初期化する
                clicked = false;

                // ダイアログの結果を設定する
                result = 0;
            }
        });

        // キー操作の制御
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                CNMLACmnLog.outObjectMethod(3,this, "onKey", "keyCode=" + keyCode);

                // Records whether the previous key event was a back DOWN. backPressed is then
                // cleared, so any other key in between breaks the DOWN–UP pair.
                int oldPressed = (backPressed ? 1: 0);

                backPressed = false;

                // キーの押下判定
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                        && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
                    // A long-pressed menu key and the search key are consumed and never reach the
                    // dialog.
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                // 戻るキーでの動作の可否
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        backPressed = true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // DOWN -- UP の一連の流れでないので終了しない
                        if (oldPressed == 0) {
                            // A back UP is acted on only right after a back DOWN: the DOWN sets
                            // backPressed, the UP call reads oldPressed as 1 and goes on, and an
                            // UP that arrives alone has oldPressed 0 and is consumed.
                            return true;
                        }

                        // 戻るキーで閉じない
                        if (keepOnBack) {
                            return true;
                        }

                        // Result 2 and the cancel are set before returning false, which leaves the
                        // UP to the dialog's default back handling.
                        result = 2;

                        if (sslErrorHandler != null) {
                            sslErrorHandler.cancel();
                            sslErrorHandler = null;
                        }
                    }
                }

                return false;
            }
        });

        // API 33以降向けのダイアログ設定
        if (Build.VERSION.SDK_INT >= 33) {
            // Here the flags passed are true and closeBack, unlike the fixed false and true used
            // by the other dialogs.
            DialogUtils.applyApi33Settings(dialog, true, closeBack);
        }

        // ダイアログ外タッチ無効設定.
        dialog.setCanceledOnTouchOutside(false);

        // 作成したダイアログを返す
        return dialog;
    }

    /**
     * ダイアログが閉じられた時に呼び出されます。
     * @param dialog 破棄されたダイアログ
     */
    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Any dismissal cancels and drops the shared handler, so a later showOrProceed(true, ...)
        // shows the dialog instead of proceeding.
        if (sslErrorHandler != null) {
            // After the positive button the handler is already null, so a proceed is never
            // followed by a cancel; only a dismissal with the handler still pending cancels it
            // here.
            sslErrorHandler.cancel();
        }
        sslErrorHandler = null;
    }
}
