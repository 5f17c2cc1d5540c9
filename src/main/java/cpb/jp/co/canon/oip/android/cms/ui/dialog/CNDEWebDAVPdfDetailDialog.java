/*
 * Builds the PDF detail-settings alert dialog from its fragment arguments. Title, message and
 * button labels each come from a resource ID when it is nonzero, otherwise from a string. The
 * first button press after showing is recorded in buttonPressed and buttonResult (1 positive, 2
 * negative). When a content layout ID is given, the layout is inflated, three row buttons get a
 * list selector background, and two checkboxes show or hide folding areas. The detail checkbox
 * state is saved under "meapPdfEncryptDetailSetting" and restored on the next creation, and
 * onDestroy releases the images held by the row view fields and clears them.
 */
package cpb.jp.co.canon.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import util.ViewUtil;

import j8.AppContextHolder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import v6.PrefValueStore;

/**
 * WebDAV用PDF詳細設定ダイアログクラス
 */
public class CNDEWebDAVPdfDetailDialog extends CNDECustomDialog {

    /** コンパクトイメージグループ背景線 */
    public View compactRowBackground;

    /** コンパクトボタン */
    public ImageButton compactRowButton;

    /** OCRイメージグループ背景線 */
    public View ocrRowBackground;

    /** OCRボタン */
    public ImageButton ocrRowButton;

    /**　暗号化グループ背景線 */
    public View encryptRowBackground;

    /** 暗号化ボタン */
    public ImageButton encryptRowButton;

    /** 詳細設定行の線 */
    public View detailRowLine;

    /**
     * 初期値0
     */
    public static final int DEFAULT_VALUE = 0;

    /** {@inheritDoc} */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Resets the press state so a dialog recreated by this fragment starts with no recorded
        // button; onShow resets it again when the dialog actually appears.
        buttonPressed = false;
        buttonResult = 0;

        // リスナインスタンス取得
        Parcelable inputListener = getArguments().getParcelable("Listener");
        // The listener arrives as a Parcelable argument; a missing value or any object that is not
        // a DialogListener leaves the inherited listener field unchanged.
        if (inputListener instanceof DialogListener) {
            listener = (DialogListener) inputListener;
        }

        // バンドルパラメーターよりタイトル文字列のリソースID取得
        int inputTitleID = getArguments().getInt("TitleID", 0);
        // バンドルパラメーターよりタイトル文字列取得
        String inputTitle = getArguments().getString("Title", null);

        // バンドルパラメーターよりメッセージ文字列のリソースID取得
        int inputMessageID = getArguments().getInt("MessageID", 0);
        // バンドルパラメーターよりメッセージ文字列取得
        String inputMessage = getArguments().getString("Message", null);

        // バンドルパラメーターより陽性ボタン文字列のリソースID取得
        int inputPositiveButtonTitleID =
                getArguments().getInt("PositiveButtonTitleID", 0);
        // バンドルパラメーターより陽性ボタン文字列取得
        String inputPositiveButtonTitle =
                getArguments().getString("PositiveButtonTitle", null);

        // バンドルパラメーターより陰性ボタン文字列のリソースID取得
        int inputNegativeButtonTitleID =
                getArguments().getInt("NegativeButtonTitleID", 0);
        // バンドルパラメーターより陰性ボタン文字列取得
        String inputNegativeButtonTitle =
                getArguments().getString("NegativeButtonTitle", null);

        // バンドルパラメーターよりビューのIDを取得
        int contentViewID = getArguments().getInt("ContentView");

        // ダイアログ生成開始
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A nonzero resource ID takes precedence over the plain string, and when both are absent
        // (0 and null) no title is set. The message and both buttons follow the same rule, so a
        // caller passing neither form for a button gets no such button.
        if (inputTitleID != 0) {
            builder.setTitle(inputTitleID);
        } else if (inputTitle != null) {
            builder.setTitle(inputTitle);
        }

        if (inputMessageID != 0) {
            builder.setMessage(inputMessageID);
        } else if (inputMessage != null) {
            builder.setMessage(inputMessage);
        }

        // 陽性ボタン
        if (inputPositiveButtonTitleID != 0) {
            // Only the first press after the dialog is shown is recorded: once buttonPressed is
            // true, later clicks change nothing, so buttonResult keeps the value of that first
            // press.
            builder.setPositiveButton(inputPositiveButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!buttonPressed) {
                        buttonPressed = true;
                        buttonResult = 1;
                    }
                }
            });
        } else if (inputPositiveButtonTitle != null) {
            builder.setPositiveButton(inputPositiveButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!buttonPressed) {
                        buttonPressed = true;
                        buttonResult = 1;
                    }
                }
            });
        }

        // 陰性ボタン
        if (inputNegativeButtonTitleID != 0) {
            // Negative presses store 2, again only when no earlier press has been recorded since
            // the dialog was shown.
            builder.setNegativeButton(inputNegativeButtonTitleID, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!buttonPressed) {
                        buttonPressed = true;
                        buttonResult = 2;
                    }
                }
            });
        } else if (inputNegativeButtonTitle != null) {
            // Same first-press rule as the other three handlers, written as an early return.
            builder.setNegativeButton(inputNegativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonPressed) {
                        return;
                    }
                    buttonPressed = true;
                    buttonResult = 2;
                }
            });
        }

        // 指定されたビューのIDが0以外の時
        if (contentViewID != 0) {
            // 指定されたビューのIDからビューを生成する
            View contentView = ((LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(contentViewID, null);
            // ビューの背景線
            compactRowBackground = contentView.findViewById(R.id.
                scn038_compact_img_row_background_line);
            compactRowButton =
                contentView.findViewById(R.id.scn038_compact_imagebutton_row_button);

            ocrRowBackground = contentView.findViewById(R.id.
                scn038_ocr_img_row_background_line);
            ocrRowButton =
                contentView.findViewById(R.id.scn038_ocr_imagebutton_row_button);

            encryptRowBackground = contentView.findViewById(R.id.
                scn038_encrypt_img_row_background_line);
            encryptRowButton =
                contentView.findViewById(R.id.scn038_encrypt_imagebutton_row_button);

            detailRowLine = contentView.findViewById(R.id.
                scn038_chk_detail_img_row_line);
            // 背景を変更する
            ViewUtil.setBackgroundResource(compactRowButton, R.drawable.d_common_selector_list);
            ViewUtil.setBackgroundResource(ocrRowButton, R.drawable.d_common_selector_list);
            ViewUtil.setBackgroundResource(encryptRowButton, R.drawable.d_common_selector_list);

            // 折り畳み領域を取得
            final LinearLayout encryptFoldingArea = (LinearLayout) contentView.
                    findViewById(R.id.scn038_linear_encrypt_detail_foldingArea);
            // チェックボックスを取得
            CheckBox mImageEncryptCheckBox = (CheckBox) contentView.
                    findViewById(R.id.scn038_encrypt_checkBox);
            // The layout must contain this checkbox, as its listener is set without a null check.
            // Checking shows the encrypt folding area and unchecking makes it GONE, so it takes no
            // layout space; unlike the detail checkbox below, this state is not persisted.
            mImageEncryptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    int visibility = isChecked ? View.VISIBLE : View.GONE;

                    // 折り畳み領域の表示を切り替える
                    if (null != encryptFoldingArea) {
                        encryptFoldingArea.setVisibility(visibility);
                    }

                }
            });


            // 折り畳み領域を取得
            final LinearLayout detailFoldingArea = (LinearLayout) contentView.
                    findViewById(R.id.scn038_linear_detail_foldingArea);
            // The two password fields are captured so the keyboard can be closed for them when the
            // detail area is folded.
            final EditText inputPassword = (EditText) contentView.
                    findViewById(R.id.scn038_edit_input_Password);
            final EditText checkPassword = (EditText) contentView.
                    findViewById(R.id.scn038_edit_check_Password);
            // チェックボックスを取得
            CheckBox mImageEncryptDetailCheckBox = (CheckBox) contentView.
                    findViewById(R.id.scn038_chk_detail_setting);
            // Unchecking closes the keyboard before the area is removed, then the state is
            // persisted with "0" for open and "1" for closed. If the restored value below differs
            // from the layout's initial checked state, setChecked fires this listener during setup
            // and rewrites the same value.
            mImageEncryptDetailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 表示/非表示の値 true = 表示、false = 非表示
                    int visibility = isChecked ? View.VISIBLE : View.GONE;
                    // 表示時は"0"、非表示時は"1"を保持する
                    String checkValue       = !isChecked ? "1" : "0";

                    // 非表示にするときはキーボードを閉じる
                    if (!isChecked) {
                        // The input method manager is taken from the application context in
                        // AppContextHolder, not from the activity.
                        InputMethodManager inputMethodManager = (InputMethodManager) AppContextHolder.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Both fields must exist; if either is missing the keyboard is left as it
                        // is.
                        if (null != inputPassword && null != checkPassword) {
                            inputMethodManager.hideSoftInputFromWindow(inputPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            inputMethodManager.hideSoftInputFromWindow(checkPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // 状態保持
                    PrefValueStore.setValue(
                            "meapPdfEncryptDetailSetting", checkValue);

                    if (null != detailFoldingArea) {
                        detailFoldingArea.setVisibility(visibility);
                    }

                }
            });

            // 詳細の設定を取得（前の時点が開いていれば最初から開いた状態にする）
            String detailSetting = PrefValueStore.getValue(
                    "meapPdfEncryptDetailSetting", null);
            // Only the stored value "0" opens the area; a missing key (null) or "1" leaves it
            // closed. Example: checking the box saves "0", so the next dialog opens with the
            // details expanded.
            boolean isOpen =  "0".equals(detailSetting);
            mImageEncryptDetailCheckBox.setChecked(isOpen);

            // ダイアログにセット
            builder.setView(contentView);
        }

        final AlertDialog alertDialog = builder.create();
        // On each show, any recorded press is cleared and the listener, if present, receives this
        // fragment's tag and the created dialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // ボタンの押下状態初期化
                buttonPressed = false;
                buttonResult = 0;
                // リスナを呼び出す
                if (null != listener) {
                    listener.onDialogShown(getTag(), alertDialog);
                }
            }
        });
        // Outside touches do not dismiss the dialog; this setting does not affect the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // Releases images on all seven view fields and drops the references; when no content view
        // was inflated these fields are still null and ViewUtil.releaseImage receives null.
        super.onDestroy();

        ViewUtil.releaseImage(compactRowBackground);
        ViewUtil.releaseImage(compactRowButton);
        ViewUtil.releaseImage(ocrRowBackground);
        ViewUtil.releaseImage(ocrRowButton);
        ViewUtil.releaseImage(encryptRowBackground);
        ViewUtil.releaseImage(encryptRowButton);
        ViewUtil.releaseImage(detailRowLine);

        // Clearing the fields lets the destroyed views be collected even while this fragment
        // object is still referenced.
        compactRowBackground = null;
        compactRowButton = null;
        ocrRowBackground = null;
        ocrRowButton = null;
        encryptRowBackground = null;
        encryptRowButton = null;
        detailRowLine = null;
    }
}
