/*
 * Shows a confirmation AlertDialog with a message and up to two buttons. Two static factories set
 * it up and onCreateDialog builds it, with no title, no custom content, and outside touches never
 * closing it. Buttons, cancel and the back key record a result in the inherited handled and result
 * fields: 0 for none, 1 for positive, and 2 for negative, back or cancel. Only the first decision
 * in each showing is kept. The ResultListener learns of each showing from the show listener and
 * gets the result with the fragment tag from onDismiss.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import app.dialog.AlertDialogFragment;
import print.ui.DialogUtils;

/**
 * 確認ダイアログ
 */
public class ConfirmDialog extends AlertDialogFragment
{
    /**
     * 結果取得用リスナーインターフェース
     */
    public interface ResultListener
    {
        /**
         * ダイアログ表示時のコールバック
         * @param tag_str ダイアログのタグ
         * @param dialog  表示しているAlertDialog
         */
        void onShown(String tag_str, AlertDialog dialog);

        /**
         * ダイアログ終了時のコールバック
         * @param result ダイアログの選択結果
         * @param tag_str ダイアログのタグ
         */
        void onDismissed(int result, String tag_str);
    }

    /** 結果取得用リスナー */
    public ResultListener listener = null;

    /**
     * インスタンス生成メソッド
     *
     * @param l                    ResultListenerインターフェースのインスタンス
     * @param messageID            メッセージのリソースID
     * @param positiveTitleID      ポジティブボタンのリソースID
     * @param negativeTitleID      ネガティブボタンのリソースID
     * @param closable_from_others 戻るボタンを介してダイアログを破棄し処理を中止することを許可する場合はtrue
     * @return ConfirmDialogインスタンス
     */
    public static ConfirmDialog newWithMessageIds(final ResultListener l, final int messageID, final int positiveTitleID, final int negativeTitleID, final boolean closable_from_others) {
        final ConfirmDialog f = new ConfirmDialog();

        final Bundle args = new Bundle();
        // A null listener or a zero id is left out of the Bundle. onCreateDialog reads each
        // missing entry as null or 0 and skips that part.
        if (l != null) {
            // Any non-null listener must also implement Parcelable, otherwise this cast throws
            // ClassCastException.
            args.putParcelable("Listener", (Parcelable) l);
        }
        if (messageID != 0) {
            args.putInt("MessageID", messageID);
        }
        if (positiveTitleID != 0) {
            args.putInt("PositiveButtonTitleID", positiveTitleID);
        }
        if (negativeTitleID != 0) {
            args.putInt("NegativeButtonTitleID", negativeTitleID);
        }
        // When this is false, onCreateDialog sets keepOnBack and the back key no longer closes the
        // dialog.
        args.putBoolean("CloseBack", closable_from_others);
        f.setArguments(args);

        return f;
    }

    /**
     * インスタンス生成メソッド
     *
     * @param l            ResultListenerインターフェースのインスタンス
     * @param message_str  メッセージの文字列
     * @param positiveText ポジティブボタンのラベル文字列
     * @param negativeText ネガティブボタンのラベル文字列
     * @return ConfirmDialogインスタンス
     */
    public static ConfirmDialog newWithMessages(final ResultListener l, final String message_str, final String positiveText, final String negativeText) {
        final ConfirmDialog f = new ConfirmDialog();

        final Bundle args = new Bundle();
        if (l != null) {
            args.putParcelable("Listener", (Parcelable) l);
        }
        if (message_str != null) {
            args.putString("Message", message_str);
        }
        if (positiveText != null) {
            args.putString("PositiveButtonTitle", positiveText);
        }
        if (negativeText != null) {
            args.putString("NegativeButtonTitle", negativeText);
        }
        // This variant always lets the back key close the dialog.
        args.putBoolean("CloseBack", true);
        f.setArguments(args);

        return f;
    }

    /**
     * AlertDialog生成メソッド
     *
     * @param savedInstanceState 保存された状態
     * @return AlertDialogインスタンス
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // These are cleared on each creation so a recreated fragment starts with no result and
        // with default back handling.
        handled = false;
        result = 0;
        keepOnBack = false;
        backPressed = false;

        final Parcelable p = this.getArguments().getParcelable("Listener");
        // An absent entry, or one that is not a ResultListener, leaves listener null, and then no
        // callbacks are made.
        if (p instanceof ResultListener) {
            this.listener = (ResultListener) p;
        }
        final int message_id = this.getArguments().getInt("MessageID", 0);
        final String message_str = this.getArguments().getString("Message", null);
        final int p_title_id = this.getArguments().getInt("PositiveButtonTitleID", 0);
        final String p_title_str = this.getArguments().getString("PositiveButtonTitle", null);
        final int n_title_id = this.getArguments().getInt("NegativeButtonTitleID", 0);
        final String n_title_str = this.getArguments().getString("NegativeButtonTitle", null);
        final boolean closable_from_others = this.getArguments().getBoolean("CloseBack");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // A message id takes priority over a literal message. The buttons below follow the same
        // rule, and a button with neither label is not added.
        if (message_id != 0) {
            builder.setMessage(message_id);
        } else if (message_str != null) {
            builder.setMessage(message_str);
        }

        if (p_title_id != 0) {
            builder.setPositiveButton(p_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // Once a cancel or the other button has decided, a later click is ignored, so
                    // result keeps the first choice.
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 1;
                }
            });
        } else if (p_title_str != null) {
            builder.setPositiveButton(p_title_str, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 1;
                }
            });
        }
        if (n_title_id != 0) {
            builder.setNegativeButton(n_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 2;
                }
            });
        } else if (n_title_str != null) {
            builder.setNegativeButton(n_title_str, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    if (handled) {
                        return;
                    }
                    handled = true;
                    result = 2;
                }
            });
        }

        if (!closable_from_others) {
            keepOnBack = true;
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                // Each showing starts undecided, so a decision from an earlier showing cannot
                // block the first click now.
                handled = false;
                result = 0;
                if (listener != null) {
                    listener.onShown(getTag(), dialog);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface di, final int keyCode, final KeyEvent event) {
                CNMLACmnLog.outObjectMethod(3, this, "onKey", "keyCode=" + keyCode);
                // The back release is acted on only when the event just before it was the back
                // press, which is captured here before the flag is cleared. Otherwise the release
                // is swallowed.
                final boolean back_pressed = backPressed;
                backPressed = false;
                // A long-pressed menu key and the search key are consumed and do nothing.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                    // ignore
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    // ignore
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backPressed = true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!back_pressed) {
                        return true;
                    }
                    // With back closing disabled, the release is consumed and the dialog stays
                    // open.
                    if (keepOnBack) {
                        return true;
                    }
                    // Recording 2 and returning false hands the back key to the default handling,
                    // which cancels the dialog. onCancel then sets handled, and onDismiss reports
                    // 2.
                    result = 2;
                }
                return false;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogUtils.applyApi33Settings(dialog, true, closable_from_others);
        }

        // This is fixed for this class: a touch outside never closes the dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * ダイアログ終了時のコールバックメソッド
     *
     * @param dialog 対象のダイアログ
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        // handled is reset so the next showing can take a new choice. The result is reported only
        // when a tag is set.
        handled = false;
        if (this.listener != null && this.getTag() != null) {
            this.listener.onDismissed(result, this.getTag());
        }
    }

    /**
     * ダイアログがキャンセルされた場合のコールバックメソッド
     *
     * @param dialog 対象のダイアログ
     */
    @Override
    public final void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel that follows a button click leaves the button's result in place.
        if (handled) {
            return;
        }
        handled = true;
        result = 2;
    }
}
