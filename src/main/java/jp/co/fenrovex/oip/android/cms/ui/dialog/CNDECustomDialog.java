/*
 * Shows a configurable alert dialog fragment that reads everything from its arguments Bundle: an
 * optional title, message, positive and negative buttons, an inflated content layout, a Back flag
 * and a touch-outside flag. Button clicks, cancellation and the key listener record the outcome in
 * the inherited actionButton field (0 no action, 1 positive, 2 negative or cancel). The inherited
 * handled flag makes only the first action of a showing count. Each showing resets both fields and
 * calls onShown, and dismissal passes the result to onClosed.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import common.lib.android.app.util.debug.log.Log;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * CustomDialogクラス
 */
public class CNDECustomDialog extends CNDEBaseDialog {

    /** リスナ */
    public AlertDialogListener listener = null;

    /**
     * CustomDialogリスナインターフェース
     *
     */
    public interface AlertDialogListener {
        /**
         * CustomDialog表示アクション
         *
         * @param dialogTag ダイアログタグ
         * @param dialog ダイアログ
         */
        void onShown(String dialogTag, AlertDialog dialog);

        /**
         * CustomDialog終了アクション<br>
         * アクティビティで選択に対するアクションを設定してください。
         *
         * @param dialogTag ダイアログタグ
         * @param actionButton 0:未操作/1:ButtonOkClicked/2:ButtonCancelClicked
         */
        void onClosed(String dialogTag, int actionButton);
    }

    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Records a cancel as 2 unless an action was already recorded in this showing; onDismiss then
     * reports the value.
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
        this.actionButton = 0;
        this.backCloseDisabled = false;
        this.backKeyDown = false;

        // リスナの設定
        Parcelable listenerObj = getArguments().getParcelable("Listener");
        // A missing or non-matching Parcelable leaves the listener field unchanged, so no
        // callbacks are made if it was never set.
        if (listenerObj instanceof AlertDialogListener) {
            listener = (AlertDialogListener) listenerObj;
        }

        // 設定値の取得
        int titleResId = getArguments().getInt("TitleID", 0);
        // Each text item has an ID key and a String key: a nonzero ID is used first, then a
        // non-null String, otherwise the item is omitted. Example: TitleID 0 and Title null give a
        // dialog with no title.
        String title = getArguments().getString("Title", null);
        int messageResId = getArguments().getInt("MessageID", 0);
        String message = getArguments().getString("Message", null);
        int positiveButtonStrResId = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonStr = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonStrResId = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonStr = getArguments().getString("NegativeButtonTitle", null);
        // A missing ContentView reads as 0, which skips inflating a custom view.
        int contentviewResId = getArguments().getInt("ContentView");
        boolean closeBack = getArguments().getBoolean("CloseBack");
        // Both booleans read as false when absent, so by default Back cannot close the dialog and
        // neither can an outside touch.
        boolean canceledOnTouchOutside = getArguments().getBoolean("CanceledOnTouchOutside");

        // ダイアログの作成
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());

        // タイトルの作成
        if (titleResId != 0) {
            alertdialog.setTitle(titleResId);
        } else if (title != null) {
            alertdialog.setTitle(title);
        }

        if (messageResId != 0) {
            // メッセージの作成
            alertdialog.setMessage(messageResId);
        } else if (message != null) {
            alertdialog.setMessage(message);
        }

        // OKボタンの作成
        if (positiveButtonStrResId != 0) {
            // The dialog dismisses itself after a button click, so the 1 recorded here reaches
            // onDismiss; the handled check keeps the first action of the showing.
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
            // The negative button records 2, the same code a cancel produces.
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

        if (contentviewResId != 0) {
            LayoutInflater inflater = (android.view.LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters on the layout's root element are not
            // applied.
            View v = inflater.inflate(contentviewResId, null);
            alertdialog.setView(v);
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
            // Each showing starts with no recorded action, and the listener receives the created
            // AlertDialog.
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
            // backKeyDown is cleared on every event and set only by a Back press, so a Back
            // release counts only when the event right before it was that press. Example: down
            // then up proceeds; down, other key, up is swallowed.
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
                    // Long Menu presses and all Search events are consumed so they have no effect
                    // while the dialog is open.
                    return true;
                }

                // Searchキー操作によるSearch画面の表示抑制
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                // Backキー押下状態の保存
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && 
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    backKeyDown = true;
                }

                // Backキー操作によるDialog終了判定
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // A release with no directly preceding Back press is consumed and the dialog
                    // stays open.
                    if (outBackKeyDown == false) {
                        return true;
                    }
                    // When allowed, 2 is recorded and false lets the default Back handling cancel
                    // the dialog; when disabled, true consumes the release.
                    if (backCloseDisabled == false) {
                        // 条件を満たしたので操作結果をCancel(2)とする。
                        actionButton = 2;
                    } else {
                        // 終了を打ち消す = 終了させない。
                        // setHandledは変更しない。
                        return true;
                    }
                }

                return false;
            }
        });

        // Unlike CNDEAlertDialog, closing by an outside touch is taken from the arguments rather
        // than always turned off; such a cancel reaches onCancel and records 2.
        alert.setCanceledOnTouchOutside(canceledOnTouchOutside);

        return alert;
    }

    /**
     * Reports the result only when the fragment has a tag, after clearing handled.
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
