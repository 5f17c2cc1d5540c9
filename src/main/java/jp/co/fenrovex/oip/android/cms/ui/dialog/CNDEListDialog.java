/*
 * Shows a list-selection dialog fragment configured from its arguments Bundle: an optional custom
 * title view, optional positive and negative buttons, and either a plain item list or a
 * single-choice list. Taps, buttons and cancellation record the outcome in the inherited
 * actionButton field and the tapped row in selectedIndex, with handled making only the first
 * action of a showing count. The created dialog is kept in alertDialog so the single-choice
 * handler can dismiss it. onDismiss passes both values to onClosed. No key listener is set, so
 * Back follows the dialog's default cancel handling.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * ListDialogクラス
 */
public class CNDEListDialog extends CNDEBaseDialog {

    /** リスナ */
    public ListDialogListener listener = null;

    /** 選択位置 */
    public int selectedIndex = 0;

    /** ダイアログ */
    public AlertDialog alertDialog = null;

    /**
     * ListDialogリスナインターフェース
     *
     */
    public interface ListDialogListener {
        /**
         * ListDialog表示アクション
         *
         * @param dialogTag ダイアログタグ
         * @param dialog ダイアログ
         */
        public void onShown(String dialogTag, AlertDialog dialog);

        /**
         * ListDialog終了アクション<br>
         * アクティビティで選択に対するアクションを設定してください。
         *
         * @param dialogTag ダイアログタグ
         * @param actionButton 0:未操作/1:ButtonOkClicked/2:ButtonCancelClicked
         * @param selectedIndex 選択位置
         */
        public void onClosed(String dialogTag, int actionButton, int selectedIndex);
    }

    /**
     * Records a cancel as 2 unless an action was already recorded; selectedIndex is left as it is.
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

    @SuppressLint("InflateParams") @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // 各フラグ初期化
        this.handled = false;
        // selectedIndex is not reset here. If nothing is tapped, onClosed reports the value it
        // already holds: 0 on a new instance, the clamped default for style 1, or an earlier
        // choice.
        this.actionButton = 0;

        // リスナの設定
        Parcelable listenerObj = getArguments().getParcelable("Listener");
        if (listenerObj instanceof ListDialogListener) {
            listener = (ListDialogListener) listenerObj;
        }

        // 設定値の取得
        int titleResId = getArguments().getInt("TitleID", 0);
        String title = getArguments().getString("Title", null);
        int positiveButtonStrResId = getArguments().getInt("PositiveButtonTitleID", 0);
        String positiveButtonStr = getArguments().getString("PositiveButtonTitle", null);
        int negativeButtonStrResId = getArguments().getInt("NegativeButtonTitleID", 0);
        String negativeButtonStr = getArguments().getString("NegativeButtonTitle", null);
        // An absent or empty ListStrings adds no list at all.
        String[] listStrings = getArguments().getStringArray("ListStrings");
        int defaultSelectNum = getArguments().getInt("DefaultSelectNum", 0);
        // ListStyle 0 gives a plain item list and 1 a single-choice list; any other value adds no
        // list.
        int listStyle = getArguments().getInt("ListStyle", 0);

        // ダイアログの作成
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(getActivity());

        // タイトルの作成
        if (titleResId != 0 || title != null) {
            // Either title source switches to a custom title view. When both are set the resource
            // ID wins, and the text goes into its dialog_title TextView.
            View customTitle = LayoutInflater.from(getActivity()).inflate(
                    R.layout.full_text_alert_dialog_title, null);
            if (titleResId != 0) {
                TextView titleText = (TextView) customTitle.findViewById(R.id.dialog_title);
                titleText.setText(titleResId);
            } else {
                TextView titleText = (TextView) customTitle.findViewById(R.id.dialog_title);
                titleText.setText(title);
            }
            alertdialog.setCustomTitle(customTitle);
        }

        // OKボタンの作成
        if (positiveButtonStrResId != 0) {
            // The positive button records 1 but leaves selectedIndex alone, so with style 1 it
            // reports the preselected row, because tapping a row closes the dialog first.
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

        // リストの作成
        if (listStrings != null && listStrings.length > 0) {
            if (listStyle == 0) {
                // A setItems list closes the dialog after a tap, so the row stored here reaches
                // onDismiss along with result 1.
                alertdialog.setItems(listStrings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (handled) {
                            return;
                        }
                        handled = true;
                        actionButton = 1;

                        selectedIndex = which;
                    }
                });
            } else if (listStyle == 1) {
                // 単一選択
                selectedIndex = defaultSelectNum;
                // A default past the last row falls back to row 0. Example: with 3 items and
                // DefaultSelectNum 5, 2 < 5 gives row 0; a default of 2 is kept.
                if (listStrings.length - 1 < defaultSelectNum) {
                    selectedIndex = 0;
                }
                // A single-choice tap does not close the dialog by itself, so the handler records
                // the row and dismisses through the stored alertDialog.
                alertdialog.setSingleChoiceItems(listStrings, selectedIndex, 
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (handled) {
                            return;
                        }
                        handled = true;
                        actionButton = 1;

                        selectedIndex = which;

                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        }

        // Assigned to the field before the dialog is shown, because the show and single-choice
        // handlers reach the dialog through it.
        alertDialog = alertdialog.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // setHandledを未設定(false)にする。
                handled = false;
                // 操作結果を未操作(0)とする。
                actionButton = 0;
                if (listener != null) {
                    listener.onShown(getTag(), alertDialog);
                }
            }
        });

        // 画面外のタッチイベントによるDialog終了を禁止する。
        alertDialog.setCanceledOnTouchOutside(false);

        // タイトルバーを非表示にする
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }

    /**
     * Reports selectedIndex with every result, so after a negative press or a cancel it still
     * carries whatever row it last held.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.handled = false;

        if (listener != null && getTag() != null) {
            listener.onClosed(getTag(), this.actionButton, selectedIndex);
        }
    }

}
