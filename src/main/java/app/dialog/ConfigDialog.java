/*
 * Shows a confirmation AlertDialog whose title, message, button labels, optional custom content
 * layout, back-key behaviour and outside-touch behaviour all come from an argument Bundle filled
 * by one of three static factories. onCreateDialog reads those arguments, builds the dialog and
 * wires button, show and key listeners that write the inherited handled and result fields. The
 * result is 0 until a choice is made, 1 for the positive button, and 2 for the negative button,
 * the back key or a cancel. handled lets only the first of these count in each showing. The show
 * listener resets both fields and hands the dialog to the ResultListener, and onDismiss passes the
 * final result and the fragment tag back to it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import app.dialog.AlertDialogFragment;
import print.ui.DialogUtils;

/**
 * 確認ダイアログ
 */
public class ConfigDialog extends AlertDialogFragment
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
     * コンテント付きインスタンス生成メソッド
     *
     * @param l                ResultListenerインターフェースのインスタンス
     * @param content_view_id  コンテンツ部のresourceID
     * @return ConfigDialog
     * @deprecated 廃止予定メソッド
     */
    @Deprecated
    @NonNull
    public static ConfigDialog newWithContentView(ResultListener l, int content_view_id) {
        // The title and the OK/Cancel labels are fixed, and the back key always closes the dialog.
        // CanceledOnTouchOutside is not stored, so onCreateDialog reads false and a touch outside
        // does not close it.
        ConfigDialog f = new ConfigDialog();

        final Bundle args = new Bundle();
        // The listener is kept in the arguments Bundle so it is still available when the fragment
        // is recreated. Any non-null listener must also implement Parcelable, or this cast throws
        // ClassCastException.
        args.putParcelable("Listener", (Parcelable) l);
        args.putInt("TitleID", R.string.config_dialog_title);  // 固定
        args.putInt("PositiveButtonTitleID", R.string.ok);  // 固定
        args.putInt("NegativeButtonTitleID", R.string.cancel);  // 固定
        // A zero id is left out of the Bundle. onCreateDialog handles that the same way, because
        // getInt then falls back to 0 and no custom view is set.
        if (content_view_id != 0) {
            args.putInt("ContentView", content_view_id);
        }
        args.putBoolean("CloseBack", true);
        f.setArguments(args);

        return f;
    }

    /**
     * コンテント付きインスタンス生成メソッド
     *
     * @param l                    ResultListenerインターフェースのインスタンス
     * @param titleID              タイトルのリソースID
     * @param messageID            メッセージのリソースID
     * @param positiveTitleID      ポジティブボタンのリソースID
     * @param negativeTitleID      ネガティブボタンのリソースID
     * @param content_view_id      コンテンツ部のresourceID
     * @param closable_from_others 戻るボタンを介してダイアログを破棄し処理を中止することを許可する場合はtrue
     * @return ConfigDialogインスタンス
     */
    @NonNull
    public static ConfigDialog newWithTitleIds(ResultListener l, int titleID, int messageID, int positiveTitleID, int negativeTitleID, int content_view_id, boolean closable_from_others) {
        ConfigDialog f = new ConfigDialog();

        final Bundle args = new Bundle();
        // Each zero id or null listener is simply not stored, so a caller can omit any part. For
        // example, titleID 0 with a messageID gives a dialog that has a message and no title.
        if (l != null) {
            args.putParcelable("Listener", (Parcelable) l);
        }
        if (titleID != 0) {
            args.putInt("TitleID", titleID);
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
        if (content_view_id != 0) {
            args.putInt("ContentView", content_view_id);
        }
        // This flag is stored even when false. onCreateDialog then sets keepOnBack, so the back
        // key leaves the dialog open.
        args.putBoolean("CloseBack", closable_from_others);
        f.setArguments(args);

        return f;
    }

    /**
     * インスタンス生成メソッド
     *
     * @param l                       ResultListenerインターフェースのインスタンス
     * @param title                   タイトルの文字列
     * @param message                 メッセージの文字列
     * @param positiveText            ポジティブボタンのラベル文字列
     * @param negativeText            ネガティブボタンのラベル文字列
     * @param content_view_id         コンテンツ部のresourceID
     * @param closable_from_others    戻るボタンを介してダイアログを破棄し処理を中止することを許可する場合はtrue
     * @param canceled_on_touch_others 背景部分をタッチしてダイアログを閉じることを許可する場合はtrue
     * @return ConfigDialogインスタンス
     */
    @NonNull
    public static ConfigDialog newWithTitles(ResultListener l, final String title, final String message, final String positiveText, final String negativeText, int content_view_id, final boolean closable_from_others, final boolean canceled_on_touch_others) {
        ConfigDialog f = new ConfigDialog();

        final Bundle args = new Bundle();
        // Unlike newWithTitleIds, this stores the listener unconditionally. A null listener is
        // stored as null, and the instanceof check in onCreateDialog then leaves listener null.
        args.putParcelable("Listener", (Parcelable) l);
        if (title != null) {
            args.putString("Title", title);
        }
        if (message != null) {
            args.putString("Message", message);
        }
        if (positiveText != null) {
            args.putString("PositiveButtonTitle", positiveText);
        }
        if (negativeText != null) {
            args.putString("NegativeButtonTitle", negativeText);
        }
        if (content_view_id != 0) {
            args.putInt("ContentView", content_view_id);
        }
        args.putBoolean("CloseBack", closable_from_others);
        // Only this factory stores the outside-touch flag. The other two leave it absent, which
        // reads as false.
        args.putBoolean("CanceledOnTouchOutside", canceled_on_touch_others);
        f.setArguments(args);

        return f;
    }

    /**
     * ダイアログ生成メソッド
     *
     * @param savedInstanceState 保存された状態
     * @return AlertDialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // These fields are reset on every creation, so a recreated dialog starts with no choice
        // recorded and with default back handling.
        handled = false;
        result = 0;
        keepOnBack = false;
        backPressed = false;

        // The instanceof test rejects both an absent entry and an object that is not a
        // ResultListener. In either case listener stays null and no callbacks fire.
        final Parcelable p = this.getArguments().getParcelable("Listener");
        if (p instanceof ResultListener) {
            this.listener = (ResultListener) p;
        }
        final int title_id = this.getArguments().getInt("TitleID", 0);
        final String title_str = this.getArguments().getString("Title", null);
        final int message_id = this.getArguments().getInt("MessageID", 0);
        final String message_str = this.getArguments().getString("Message", null);
        final int p_title_id = this.getArguments().getInt("PositiveButtonTitleID", 0);
        final String p_title_str = this.getArguments().getString("PositiveButtonTitle", null);
        final int n_title_id = this.getArguments().getInt("NegativeButtonTitleID", 0);
        final String n_title_str = this.getArguments().getString("NegativeButtonTitle", null);
        final int content_view_id = this.getArguments().getInt("ContentView");
        final boolean closable_from_others = this.getArguments().getBoolean("CloseBack");
        final boolean canceled_on_touch_others = this.getArguments().getBoolean("CanceledOnTouchOutside");

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // A resource id wins over a literal string when both are present, and with neither the
        // title is omitted. The message and both buttons below follow the same rule.
        if (title_id != 0) {
            builder.setTitle(title_id);
        } else if (title_str != null) {
            builder.setTitle(title_str);
        }
        if (message_id != 0) {
            builder.setMessage(message_id);
        } else if (message_str != null) {
            builder.setMessage(message_str);
        }

        if (p_title_id != 0) {
            builder.setPositiveButton(p_title_id, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // Only the first decision after showing counts. If a cancel or the other
                    // button already set handled, this click does not overwrite result.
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
        if (content_view_id != 0) {
            LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent because the builder attaches it as the dialog
            // body.
            builder.setView(inflater.inflate(content_view_id, null));
        }

        // The key listener below reads keepOnBack. When it is true, the back-key release is
        // consumed and the dialog stays open.
        if (!closable_from_others) {
            keepOnBack = true;
        }

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface di) {
                // callback
                handled = false;
                // Both fields are cleared here as well as in onCreateDialog, so each showing
                // starts undecided and the first click after a re-show is accepted.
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
                // The back-down flag from the previous event is captured and then cleared. A back
                // release therefore counts only when the event just before it was a back press on
                // this dialog. A release whose press went elsewhere is consumed and ignored.
                final boolean back_pressed = backPressed;
                backPressed = false;
                // A long-pressed menu key and the search key are consumed, so they have no effect
                // while the dialog is up.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                    // ignore
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    // ignore
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Returning false for the press lets the dialog's default back handling track
                    // it.
                    backPressed = true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!back_pressed) {
                        return true;
                    }
                    if (keepOnBack) {
                        return true;
                    }
                    // Trace: back down sets backPressed and returns false. Back up sees
                    // back_pressed true and keepOnBack false, records 2 here and returns false.
                    // The default handling then cancels the dialog, onCancel marks it handled, and
                    // onDismiss reports 2.
                    result = 2;
                }
                return false;
            }
        });

        // Applied only on API 33 and later, with the closable flag passed through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            DialogUtils.applyApi33Settings(dialog, true, closable_from_others);
        }

        dialog.setCanceledOnTouchOutside(canceled_on_touch_others);

        return dialog;
    }

    /**
     * ダイアログ終了時のコールバックメソッド
     *
     * @param dialog 対象のダイアログ
     */
    @Override
    public final void onDismiss(@NonNull final DialogInterface dialog) {
        // handled is cleared after the base dismissal so a later showing can record a new choice.
        // The listener is told only when the fragment has a tag, since the tag identifies which
        // dialog closed.
        super.onDismiss(dialog);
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
        // A cancel after a button click keeps the button's result. Otherwise a cancel records 2,
        // which onDismiss then reports.
        super.onCancel(dialog);
        if (handled) {
            return;
        }
        handled = true;
        result = 2;
    }
}
