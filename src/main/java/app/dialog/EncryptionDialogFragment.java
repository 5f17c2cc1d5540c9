/*
 * Builds the PDF encryption password dialog as an AlertDialog from fragment arguments: a title, a
 * message and button labels, each given as a resource ID or a string, plus an optional content
 * layout. When a layout is given, it is inflated and two checkboxes are wired to
 * VisibilityListener and EncryptionToggleListener. The encryption checkbox is preset from the
 * stored meapPdfEncryptDetailSetting preference. The button handlers and the show listener share
 * the inherited clicked and result fields, and onShow passes the tag and dialog to the listener
 * taken from the arguments. onDestroyView releases the image views kept in the public fields.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import print.ui.DialogUtils;
import util.ViewUtil;
import settings.PrefStore;

/**
 * PDF暗号化設定パスワード入力ダイアログ
 */
public class EncryptionDialogFragment extends ConfigDialog {

    /**
     * These four are set only when a content layout is inflated, are kept so onDestroyView can
     * release them, and are null before that and after the view is destroyed.
     */
    @Nullable
    public ImageButton firstButton;
    @Nullable
    public ImageButton secondButton;
    @Nullable
    public ImageButton thirdButton;
    @Nullable
    public View separatorView;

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
        // 0 means no button has been chosen; the positive handlers set 1 and the negative handlers
        // set 2.
        result = 0;

        Parcelable parcelable;
        int titleId;
        String title;
        int messageId;
        String message;
        int positiveButtonTitleId;
        String positiveButtonTitle;
        int negativeButtonTitleId;
        String negativeButtonTitle;
        int contentView;

        // リスナーオブジェクトの取得
        parcelable = getArguments().getParcelable("Listener");

        // A Listener argument that is missing or of another type leaves the inherited listener as
        // it was, so onShow may have nobody to notify.
        if (parcelable instanceof ResultListener) {
            this.listener = (ResultListener) parcelable;
        }

        // ダイアログ表示内容
        titleId = getArguments().getInt("TitleID", 0);

        title = getArguments().getString("Title", null);

        messageId = getArguments().getInt("MessageID", 0);

        message = getArguments().getString("Message", null);

        // ボタンの文字列リソース
        positiveButtonTitleId = getArguments().getInt("PositiveButtonTitleID", 0);

        positiveButtonTitle = getArguments().getString("PositiveButtonTitle", null);

        negativeButtonTitleId = getArguments().getInt("NegativeButtonTitleID", 0);

        negativeButtonTitle = getArguments().getString("NegativeButtonTitle", null);

        // コントロールの内容を保持するViewのリソースID
        contentView = getArguments().getInt("ContentView");

        FragmentActivity activity = getActivity();

        // ダイアログの生成
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // タイトル
        if (titleId != 0) {
            // A nonzero resource ID wins over the string: with both TitleID and Title given, only
            // the ID is used, and with neither the dialog has no title.
            builder.setTitle(titleId);
        } else if (title != null) {
            builder.setTitle(title);
        }

        // メッセージ
        if (messageId != 0) {
            builder.setMessage(messageId);
        } else if (message != null) {
            builder.setMessage(message);
        }

        // Positiveボタン
        if (positiveButtonTitleId != 0) {
            // The buttons follow the same rule: the ID form is used when nonzero, else the string
            // form, and with neither that button is left out.
            builder.setPositiveButton(positiveButtonTitleId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // ボタンからのOKは、連続クリックしてイベントを呼ばないようする
                    if (clicked) {
                        // clicked is shared by both buttons, so after the first click of either
                        // one, every further click is ignored until onShow resets the flag.
                        return;
                    }

                    // ボタンクリックを保持する
                    clicked = true;

                    // ダイアログの結果を設定
                    result = 1;
                }
            });
        } else if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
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

                }
            });
        } else if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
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


                }
            });
        }

        // コントロールを持つViewのレイアウトを設定
        if (contentView != 0) {
            EditText pwd;
            EditText retypePwd;
            CheckBox pwdChkBox;
            CheckBox encryptCheckBox;
            LinearLayout pwdLayout;
            LinearLayout encryptLayout;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(contentView, null);
            firstButton = layout.findViewById(R.id.meap_pdf_authentication_button1);
            secondButton = layout.findViewById(R.id.meap_pdf_authentication_button2);
            thirdButton = layout.findViewById(R.id.meap_pdf_authentication_button3);
            separatorView = layout.findViewById(R.id.meap_pdf_separator_line);

            encryptLayout = layout.findViewById(R.id.meap_pdf_authentication_pdf_set);

            pwdChkBox= layout.findViewById(R.id.meap_pdf_password_confirm);
            // Checking pwdChkBox shows encryptLayout, and unchecking it sets encryptLayout to
            // GONE.
            VisibilityListener visibilityListener = new VisibilityListener(encryptLayout);
            pwdChkBox.setOnCheckedChangeListener(visibilityListener);

            pwdLayout = layout.findViewById(R.id.meap_pdf_pdf_password_set);
            pwd = layout.findViewById(R.id.meap_pdf_password_edittext);
            retypePwd = layout.findViewById(R.id.meap_pdf_password_edittext_confirm);

            encryptCheckBox = layout.findViewById(R.id.meap_pdf_encrypt_configuration_password);
            // Checking encryptCheckBox shows pwdLayout and stores "0"; unchecking it hides
            // pwdLayout, stores "1" and hides the keyboard for both password fields.
            EncryptionToggleListener encryptionToggleListener
                    = new EncryptionToggleListener(pwd, retypePwd, pwdLayout);
            encryptCheckBox.setOnCheckedChangeListener(encryptionToggleListener);
            String settingStatus = PrefStore.prefs.getString("meapPdfEncryptDetailSetting", null);
            // Only a stored "0" checks the box; "1", any other value or no stored value leaves it
            // unchecked.
            boolean isCheck = "0".equals(settingStatus);
            // The listener is attached first, so if this call changes the checked state,
            // EncryptionToggleListener runs, rewriting the preference and setting the visibility
            // of pwdLayout; if the state is unchanged, the listener does not fire.
            encryptCheckBox.setChecked(isCheck);
            builder.setView(layout);
        }

        // 生成
        final AlertDialog dialog = builder.create();
        // The flags are reset on every showing, so each one starts with no click recorded and
        // result 0, even when the same dialog is shown again.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // クリックフラグを初期化する
                clicked = false;
                // ダイアログの結果を設定する
                result = 0;

                // リスナーが設定されていれば、イベントを伝える
                if (listener != null) {
                    listener.onShown(getTag(),dialog);
                }
            }
        });

        // API 33以降向けのダイアログ設定
        if (Build.VERSION.SDK_INT >= 33) {
            DialogUtils.applyApi33Settings(dialog, false, true);
        }

        // ダイアログ外タッチ無効設定.
        dialog.setCanceledOnTouchOutside(false);

        // 作成したダイアログを返す
        return dialog;
    }

    @Override
    public final void onDestroyView() {
        // super runs first; the fields are then released and cleared, so they keep no reference to
        // the views of the destroyed layout.
        super.onDestroyView();

        ViewUtil.releaseImage(firstButton);
        ViewUtil.releaseImage(secondButton);
        ViewUtil.releaseImage(thirdButton);
        ViewUtil.releaseImage(separatorView);

        firstButton = null;
        secondButton = null;
        thirdButton = null;
        separatorView = null;
    }
}
