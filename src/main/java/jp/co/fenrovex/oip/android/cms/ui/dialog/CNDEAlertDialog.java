/*
 * Builds a message-only alert dialog fragment whose settings travel through its arguments Bundle:
 * newInstance packs a listener, resource IDs and a Back flag, and onCreateDialog reads them back
 * to build an AlertDialog. Button clicks, cancellation and the key listener record the outcome in
 * the inherited actionButton field (0 no action, 1 positive, 2 negative or cancel). The inherited
 * handled flag makes only the first action of a showing count. Each showing resets both fields and
 * calls onShown, and dismissal passes the recorded result to onClosed.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import common.lib.android.app.util.debug.log.Log;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * Alertダイアログクラス
 */
public class CNDEAlertDialog extends CNDEBaseDialog {

    /** リスナ */
    public AlertDialogListener listener = null;

    /**
     * Alertダイアログリスナインターフェース
     *
     */
    public interface AlertDialogListener {
        /**
         * Alertダイアログ表示アクション
         *
         * @param dialogTag ダイアログタグ
         * @param dialog ダイアログ
         */
        public void onShown(String dialogTag, AlertDialog dialog);

        /**
         * Alertダイアログ終了アクション<br>
         * アクティビティで選択に対するアクションを設定してください。
         *
         * @param dialogTag ダイアログタグ
         * @param actionButton 0:未操作/1:ButtonOkClicked/2:ButtonCancelClicked
         */
        public void onClosed(String dialogTag, int actionButton);
    }

    /**
     * アラームダイアログインスタンスの生成
     * @param listener リスナ
     * @param messageResId メッセージリソースID
     * @param positiveButtonStrResId 肯定ボタン文字列リソースID
     * @param negativeButtonStrResId 否定ボタン文字列リソースID
     * @param closeBack closeBackFlg
     * @return cneAlertDialog
     */
    public static CNDEAlertDialog newInstance(AlertDialogListener listener,
            int messageResId, int positiveButtonStrResId, int negativeButtonStrResId, boolean closeBack) {
        // ダイアログの生成
        CNDEAlertDialog cneAlertDialog = new CNDEAlertDialog();
        // フラグメントに渡す引数を設定
        Bundle args = new Bundle();
        // The listener is stored inside the Bundle, so it must implement Parcelable or this cast
        // throws ClassCastException; a null listener casts fine and leaves the listener field null
        // in onCreateDialog.
        args.putParcelable("Listener", (Parcelable) listener);
        // Zero means "not given": the key is left out, so onCreateDialog's getInt default of 0
        // makes it skip the resource and try the matching String key instead.
        if (messageResId != 0) {
            args.putInt("MessageID", messageResId);
        }
        if (positiveButtonStrResId != 0) {
            args.putInt("PositiveButtonTitleID", positiveButtonStrResId);
        }
        if (negativeButtonStrResId != 0) {
            args.putInt("NegativeButtonTitleID", negativeButtonStrResId);
        }
        // Always stored; onCreateDialog turns false into backCloseDisabled = true, which stops
        // Back from closing the dialog.
        args.putBoolean("CloseBack", closeBack);
        // フラグメントに引数を設定
        cneAlertDialog.setArguments(args);

        return cneAlertDialog;
    }

    /**
     * Handles a cancel, such as Back when it is allowed. If an action was already recorded in this
     * showing it is kept; otherwise the result becomes 2, which onDismiss then reports.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.handled) {
            return;
        }
        this.handled = true;
        this.actionButton = 2;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 各フラグ初期化
        this.handled = false;
        // These values cover the time before the dialog appears; onShow clears handled and
        // actionButton again at every showing.
        this.actionButton = 0;
        this.backCloseDisabled = false;
        // BackキーDownフラグ初期化
        this.backKeyDown = false;

        // リスナの設定
        Parcelable listenerObj = getArguments().getParcelable("Listener");
        if (listenerObj instanceof AlertDialogListener) {
            listener = (AlertDialogListener) listenerObj;
        }

        // 設定値の取得
        int messageResId = getArguments().getInt("MessageID", 0);
        // Each String key is a fallback used only when its resource ID is 0, so a nonzero ID
        // always wins; with both absent the item is left out.
        String message = getArguments().getString("Message", null);
        int positiveButtonStrResId = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonStr = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonStrResId = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonStr = getArguments().getString("NegativeButtonTitle", null);
        // A missing key reads as false, which disables closing by Back.
        boolean closeBack = getArguments().getBoolean("CloseBack");

        // ダイアログの作成
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());
        if (messageResId != 0) {
            // メッセージの作成
            alertdialog.setMessage(messageResId);
        } else if (message != null) {
            alertdialog.setMessage(message);
        }

        // OKボタンの作成
        if (positiveButtonStrResId != 0) {
            // The dialog dismisses itself after a button click, so the 1 recorded here reaches
            // onDismiss. The handled check stops a later click or cancel in the same showing from
            // overwriting the first result.
            alertdialog.setPositiveButton(positiveButtonStrResId,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }
                            handled = true;
                            actionButton = 1;
                        }
                    });
        } else if (positiveButtonStr != null) {
            alertdialog.setPositiveButton(positiveButtonStr,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }
                            handled = true;
                            actionButton = 1;
                        }
                    });
        }

        // Cancelボタンの作成
        if (negativeButtonStrResId != 0) {
            // The negative button records 2, the same code a cancel produces, so onClosed cannot
            // tell the two apart.
            alertdialog.setNegativeButton(negativeButtonStrResId,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }
                            handled = true;
                            actionButton = 2;
                        }
                    });
        } else if (negativeButtonStr != null) {
            alertdialog.setNegativeButton(negativeButtonStr,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }
                            handled = true;
                            actionButton = 2;
                        }
                    });
        }

        /*
         * CloseBack引数がfalseの場合、BackキーによるDialog終了を禁止する。
         */
        if (closeBack == true) {
            // BackキーによるDialog終了を許可(false)
            this.backCloseDisabled = false;
        } else {
            // BackキーによるDialog終了禁止(true)
            this.backCloseDisabled = true;
        }

        AlertDialog alert = alertdialog.create();
        // ダイアログ表示コールバックの設定
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            // Clears handled and actionButton at each showing so a new showing starts with no
            // recorded action, then hands the created AlertDialog to the listener.
            @Override
            public void onShow(DialogInterface dialog) {
                // setHandledを未設定(false)にする。
                handled = false;
                // 操作結果を未操作(0)とする。
                actionButton = 0;
                if (listener != null) {
                    listener.onShown(getTag(), alert);
                }
            }
        });

        // ダイアログキー操作コールバックの設定
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Every key event first clears backKeyDown, and only a Back ACTION_DOWN sets it again.
            // So on a Back ACTION_UP the saved copy is true only if the event just before was a
            // Back press. Example: Back down then Back up goes on to the close check; Back down,
            // another key, then Back up is swallowed.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.write(3, this, "onKey", "keyCode=" + keyCode);
                // 直前のBackキー状態をローカル変数に保存
                boolean outBackKeyDown = backKeyDown;
                // BackキーDownフラグ初期化
                backKeyDown = false;

                // Menuキー長押しの抑制
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU 
                        && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) 
                            == KeyEvent.FLAG_LONG_PRESS) {
                    // Returning true consumes the event, so a long Menu press has no effect while
                    // the dialog is open.
                    return true;
                }

                // Searchキー操作によるSearch画面の表示抑制
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    // Search is consumed in both its down and up actions.
                    return true;
                }

                // Backキー押下状態の保存
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    backKeyDown = true;
                }

                // Backキー操作によるDialog終了判定
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // A release with no directly preceding Back press is consumed, so the dialog
                    // stays open.
                    if (outBackKeyDown == false) {
                        return true;
                    }
                    // When closing is allowed, 2 is recorded and false is returned so the dialog's
                    // default Back handling cancels it; when disabled, true consumes the release
                    // and the dialog stays open.
                    if (backCloseDisabled == false) {
                        // 条件を満たしたので操作結果をCancel(2)とする。
                        actionButton = 2;
                    } else {
                        // 終了を打ち消す = 終了させない。
                        // setHandledは変更しない。
                        return true;
                    }
                }

                // Every other key is left to the dialog's default handling.
                return false;
            }
        });
        // 画面外のタッチイベントによるDialog終了を禁止する。
        alert.setCanceledOnTouchOutside(false);

        return alert;
    }

    /**
     * Clears handled and reports the recorded result. The listener is called only when the
     * fragment has a tag, so a dialog shown without one closes without notice.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.handled = false;

        if (listener != null && getTag() != null) {
            listener.onClosed(getTag(), this.actionButton);
        }
    }

}
