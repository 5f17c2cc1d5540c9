/*
 * Shows the job execution mode screen of the print settings, where the user picks Print, Store or
 * Secured and edits a user name and a domain name. onActivityCreated binds the row views and shows
 * only the modes listed under JobExecMode in the shared PrintSettingHolder.printSetting. It also
 * tags each row with a CNMLSettingItem. onClick reads that tag to switch the mode, open the Store
 * or Secured detail screen, or open a text input dialog. Each change goes through
 * updateJobExecMode, updateUserName or updateDomainName, which write the shared print setting and
 * refresh the radios and text views. The inherited mClickedFlg blocks further taps and the back
 * key while a click or an input dialog is in progress.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import e2.Screen;

import util.ViewUtil;

import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import l7.ScreenRouter;

import w6.PrintSettingHolder;

/**
 * Fragment 処理：プリント設定-動作モード
 */
public class CNDEPrintSettingJobExecModeFragment extends CNDEBaseRenderingErrorHandlingFragment implements View.OnClickListener {

    /**
     * デフォルトのフラグ.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * 背景用ViewGroup.
     */
    public ViewGroup radioPrintParent;

    /**
     * 背景用ViewGroup.
     */
    public ViewGroup storeFrame;
    /**
     * 背景用View.
     */
    public View storeLine;
    /**
     * 背景用ViewGroup
     */
    public ViewGroup secureFrame;
    /**
     * 背景用View
     */
    public View secureLine;
    /**
     * 背景
     */
    public ViewGroup userNameFrame;
    /**
     * 背景
     */
    public ViewGroup domainNameFrame;
    /**
     * 保存行の区切り線画像
     */
    public ImageView storeLineImage;
    /**
     * セキュアプリント行の区切り線画像
     */
    public ImageView secureLineImage;

    /**
     * 保存の設定画面へ
     */
    public ImageView storeSettingImage;
    /**
     * セキュアプリントの設定画面へ
     */
    public ImageView secureSettingImage;

    /**
     * プリントラジオボタン.
     */
    public RadioButton printRadio;

    /**
     * 保存ラジオボタン
     */
    public RadioButton storeRadio;
    /**
     * セクエアプリントラジオボタン
     */
    public RadioButton secureRadio;

    /**
     * ユーザー名表示フィールド.
     */
    public TextView userNameView;

    /**
     * ドメイン名表示フィールド.
     */
    public TextView domainNameView;

    /**
     * Reports the screen type that ScreenRouter uses for this fragment.
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.JOB_PROCESS_SETTING_VIEW;
    }

    /**
     * Looks up each row view, styles it, labels the radios and makes this fragment the click
     * listener. It then decides row visibility from the JobExecMode contents and calls the three
     * update methods with null so the views show the stored values. All lookups go through
     * getActivity().findViewById, so this relies on the layout from onCreateView being attached
     * already.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3,
                this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // メンバ変数にView設定
        radioPrintParent = getActivity().findViewById(
                R.id.setting02_frame_radio_print_parent);
        storeFrame = getActivity().findViewById(
                R.id.setting02_frame_store);
        storeLine = getActivity().findViewById(
                R.id.setting02_line_store);
        secureFrame = getActivity().findViewById(
                R.id.setting02_frame_secure);
        secureLine = getActivity().findViewById(
                R.id.setting02_line_secure);
        userNameFrame = getActivity().findViewById(
                R.id.setting02_frame_user_name_value);
        domainNameFrame = getActivity().findViewById(
                R.id.setting02_frame_domain_name_value);
        printRadio = getActivity().findViewById(
                R.id.setting02_radio_print);
        // The Store and Secured rows share one row layout, so their radio, divider and setting
        // icon have the same ids; each lookup is scoped to its own frame to get the right
        // instance.
        storeRadio = storeFrame.findViewById(
                R.id.common01_radio_row08_jobexcmode);
        secureRadio = secureFrame.findViewById(
                R.id.common01_radio_row08_jobexcmode);
        // The domain name row reuses the user name text id and is told apart only by searching
        // inside domainNameFrame.
        userNameView = userNameFrame.findViewById(
                R.id.common01_text_row10_username);
        domainNameView = domainNameFrame.findViewById(
                R.id.common01_text_row10_username);
        storeLineImage = storeFrame.findViewById(
                R.id.common01_img_row08_line01);
        secureLineImage = secureFrame.findViewById(
                R.id.common01_img_row08_line01);
        storeSettingImage = storeFrame.findViewById(
                R.id.common01_img_row08_jobexcmode_setting);
        secureSettingImage = secureFrame.findViewById(
                R.id.common01_img_row08_jobexcmode_setting);

        // 背景設定
        ViewUtil.setBackgroundResource(radioPrintParent,
                R.drawable.d_common_selector_list);
        ViewUtil.setBackgroundResource(storeFrame,
                R.drawable.d_common_selector_list);
        ViewUtil.setBackgroundResource(secureFrame,
                R.drawable.d_common_selector_list);
        ViewUtil.setBackgroundResource(userNameFrame,
                R.drawable.d_common_selector_list);
        ViewUtil.setBackgroundResource(domainNameFrame,
                R.drawable.d_common_selector_list);
        ViewUtil.setViewImage(storeLineImage, R.drawable.d_common_list_line);
        ViewUtil.setViewImage(secureLineImage, R.drawable.d_common_list_line);
        ViewUtil.setViewImage(storeSettingImage,
                R.drawable.d_common_selector_setting);
        ViewUtil.setViewImage(secureSettingImage,
                R.drawable.d_common_selector_setting);

        // ラジオボタン文言設定
        if (null != printRadio) {
            printRadio.setText(R.string.Print);
        }
        if (null != storeRadio) {
            storeRadio.setText(R.string.Store);
        }
        if (null != secureRadio) {
            secureRadio.setText(R.string.Secured);
        }

        if (null != radioPrintParent) {
            // リストの余白をリソースから取得
            radioPrintParent.setPadding(
                    getResources().getDimensionPixelSize
                            (R.dimen.common_print_setting_left_padding), 0, 0, 0);
        }
        if (null != storeFrame) {
            // リストの余白をリソースから取得
            storeFrame.setPadding(
                    getResources().getDimensionPixelSize
                            (R.dimen.common_print_setting_left_padding), 0, 0, 0);
        }
        if (null != secureFrame) {
            // リストの余白をリソースから取得
            secureFrame.setPadding(
                    getResources().getDimensionPixelSize
                            (R.dimen.common_print_setting_left_padding), 0, 0, 0);
        }

        // セクエアプリントユーザ名,ドメイン名の余白を0にする
        if (null != userNameFrame) {
            userNameFrame.setPadding(
                    0, 0, 0, 0);
        }
        if (null != domainNameFrame) {
            domainNameFrame.setPadding(
                    0, 0, 0, 0);
        }

        // Every row and both setting icons route to onClick, which dispatches on the
        // CNMLSettingItem set as each view's tag further down.
        if (null != radioPrintParent) {
            radioPrintParent.setOnClickListener(this);
        }
        if (null != storeFrame) {
            storeFrame.setOnClickListener(this);
        }
        if (null != secureFrame) {
            secureFrame.setOnClickListener(this);
        }
        if (null != userNameFrame) {
            userNameFrame.setOnClickListener(this);
        }
        if (null != domainNameFrame) {
            domainNameFrame.setOnClickListener(this);
        }
        if (null != storeSettingImage) {
            storeSettingImage.setOnClickListener(this);
        }
        if (null != secureSettingImage) {
            secureSettingImage.setOnClickListener(this);
        }
        // The print setting is a static shared object that this screen reads and writes directly,
        // so other code reading PrintSettingHolder sees each change.
        CNMLPrintSetting printSetting =
                PrintSettingHolder.printSetting;
        List<CNMLSettingItem> items = null;
        // Contents are read only when JobExecMode has a current value; with no print setting or no
        // value, items stays null and all three mode rows stay GONE.
        if (null != printSetting && printSetting.getValue("JobExecMode") != null) {
            // 動作モードを一覧を取得
            items = printSetting.getContents("JobExecMode");
        }
        // 項目表示フラグ（一覧に含まれる項目のみ表示）
        int jobExecModeFlag = View.GONE;
        int secureFlag = View.GONE;
        int storeFlag = View.GONE;

        if (null != items) {
            // Each listed value makes its row visible and stores the item as that row's tag.
            // Values other than Print, Secured and Store are ignored, and a value listed twice
            // leaves the later item as the tag. Example: contents Print and Store show those two
            // rows and keep Secured hidden.
            for (CNMLSettingItem item : items) {
                // 対象がnullでないこと、データ値がnullでないことを確認
                if (null != item && null != item.getValue()) {
                    String value = item.getValue();
                    switch (value) {
                        case "Print":
                            // プリント
                            if (null != radioPrintParent) {
                                radioPrintParent.setTag(item);
                            }
                            // 項目を表示する
                            jobExecModeFlag = View.VISIBLE;
                            break;
                        case "Secured":
                            // セキュアプリント
                            if (null != secureFrame) {
                                secureFrame.setTag(item);
                            }
                            // The Secured setting icon carries the same item as its frame, so
                            // onClick can tell it from the Store icon, which has the same id, by
                            // the item value.
                            if (null != secureSettingImage) {
                                secureSettingImage.setTag(item);
                            }
                            secureFlag = View.VISIBLE;
                            break;
                        case "Store":
                            // 保存
                            if (null != storeFrame) {
                                storeFrame.setTag(item);
                            }
                            if (null != storeSettingImage) {
                                storeSettingImage.setTag(item);
                            }
                            storeFlag = View.VISIBLE;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (null != radioPrintParent) {
            radioPrintParent.setVisibility(jobExecModeFlag);
        }
        // 保存・セキュアプリントの表示/非表示
        if (null != storeFrame && null != storeLine) {
            storeFrame.setVisibility(storeFlag);
            storeLine.setVisibility(storeFlag);
        }
        if (null != secureFrame && null != secureLine) {
            secureFrame.setVisibility(secureFlag);
            secureLine.setVisibility(secureFlag);
        }
        // ユーザ名
        if (null != userNameFrame && null != printSetting) {
            // 固定情報なのでTagのみ設定
            String userName = printSetting.getValue("UserName");
            // A CNMLSettingItem with key UserName is built so that onClick routes taps on this row
            // to the input dialog by key; its value is whatever getValue returns, null included.
            userNameFrame.setTag(new CNMLSettingItem("UserName",
                    userName,
                    true, false));
        }
        // ドメイン名
        if (null != domainNameFrame && null != printSetting) {
            // 固定情報なのでTagのみ設定
            String domainName = printSetting.getValue("DomainName");
            domainNameFrame.setTag(new CNMLSettingItem("DomainName",
                    domainName,
                    true, false));
        }
        // JobExecMode表示更新
        updateJobExecMode(null);
        // ユーザ名設定値更新
        updateUserName(null);

        // ドメイン名設定値更新
        updateDomainName(null);
    }

    /**
     * While a click is being handled or an input dialog is open, the back key is consumed without
     * navigating; otherwise it returns to the print setting screen and passes on the router's
     * result.
     */
    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }
        return ScreenRouter.appStateHolder.navigate(
                ScreenRouter.ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    @Override
    public void onClick(View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");

        // 連打ガードチェック
        if (null == v || mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // 設定項目を取得する
        CNMLSettingItem clickedItem = null;
        if (v.getTag() instanceof CNMLSettingItem) {
            clickedItem = (CNMLSettingItem) v.getTag();
        }
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        // A view without a CNMLSettingItem tag, or a missing print setting, releases the guard and
        // does nothing.
        if (null == clickedItem || null == printSetting) {
            mClickedFlg = false;
            return;
        }

        // Both setting icons share this id, so the tag value picks the destination screen; this
        // path navigates and returns without changing the mode.
        if (v.getId() == R.id.common01_img_row08_jobexcmode_setting) {
            String strValue = clickedItem.getValue();
            if ("Store".equals(strValue)) {
                // 保存の設定画面
                ScreenRouter.appStateHolder.navigate(
                        ScreenRouter.ScreenType.SAVE_SETTING_VIEW, null, null);
            } else if ("Secured".equals(strValue)) {
                // セキュアプリントの設定画面
                ScreenRouter.appStateHolder.navigate(
                        ScreenRouter.ScreenType.SECURED_SETTING_VIEW, null, null);
            }
            return;
        }

        // Mode rows apply the tapped value at once and release the guard. The user and domain rows
        // keep the guard set until the dialog is dismissed, or until showInputDialog declines to
        // open one.
        if ("JobExecMode".equals(clickedItem.getKey())) {
            // 動作モード

            updateJobExecMode(clickedItem.getValue());
            mClickedFlg = false;
        } else if ("UserName".equals(clickedItem.getKey())) {
            // ユーザ名

            showInputDialog(171);
        } else if ("DomainName".equals(clickedItem.getKey())) {
            // ドメイン名

            showInputDialog(172);
        } else {
            mClickedFlg = false;
        }
    }

    /**
     * Inflates the layout whose views onActivityCreated later finds through the activity.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting02_jobexecmode, container, false);
        return view;
    }

    /**
     * Releases the backgrounds and images applied in onActivityCreated, then clears the frame and
     * image fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        // 背景のInvalidate
        ViewUtil.releaseImage(radioPrintParent);
        ViewUtil.releaseImage(storeFrame);
        ViewUtil.releaseImage(secureFrame);
        ViewUtil.releaseImage(userNameFrame);
        ViewUtil.releaseImage(domainNameFrame);
        ViewUtil.releaseImage(storeLineImage);
        ViewUtil.releaseImage(secureLineImage);
        ViewUtil.releaseImage(storeSettingImage);
        ViewUtil.releaseImage(secureSettingImage);
        // メンバ変数開放
        radioPrintParent = null;
        storeFrame = null;
        secureFrame = null;
        userNameFrame = null;
        domainNameFrame = null;
        storeLineImage = null;
        secureLineImage = null;
        storeSettingImage = null;
        secureSettingImage = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    /**
     * 入力ダイアログを表示する.
     *
     * @param type 入力種別
     */
    public final void showInputDialog(@NonNull int type) {
        int title;
        // The title depends on Screen.getItemType(type): a result of 171 selects the domain name
        // title, and any other result selects the user name title.
        if (Screen.getItemType(type) != 171) {
            title = R.string.UserName;
        } else {
            title = R.string.DomainName;
        }
        FragmentManager fragmentManager =
                ScreenRouter.appStateHolder.getFragmentManager();
        // No dialog opens without a fragment manager, or when a fragment with the same tag is
        // already attached, which prevents a second copy. The guard is released so the row can be
        // tapped again.
        if (null == fragmentManager
                || null != fragmentManager.findFragmentByTag(Screen.getDialogTag(type))) {
            mClickedFlg = false;

            return;
        }
        // The dialog is added under the tag from Screen.getDialogTag(type). UserInputDialog
        // compares that tag to decide which setting to load and save, and it releases the click
        // guard when dismissed.
        CNDECustomDialog.newInstanceById(new UserInputDialog(),
                title,
                DEFAULT_FLAG,
                R.string.gl_Ok, R.string.gl_Cancel,
                R.layout.setting09_username,
                true)
                .addFragmentAllowingStateLoss(fragmentManager, Screen.getDialogTag(type));

    }

    /**
     * ダイアログクラス.
     */
    public class UserInputDialog
            extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {

        // 編集ビュー
        public EditText editText = null;

        /**
         * Being an inner, non-static class, it writes through this fragment's update methods and
         * clears this fragment's mClickedFlg.
         */
        public UserInputDialog() {
        }

        /**
         * Prepares the input field after the dialog appears: it attaches a watcher, fills in the
         * stored value and selects it all, so typing replaces it. It returns early when there is
         * no tag, no dialog or no EditText.
         */
        @Override
        public void onDialogShown(final String tag, final AlertDialog alertDialog) {
            if (null == tag) {
                return;
            }
            if (null == alertDialog) {
                return;
            }

            editText = alertDialog.findViewById(R.id.setting09_edit);
            if (editText == null) {
                return;
            }

            // 入力チェック
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The watcher is attached before setText below, so prefilling already runs
            // afterTextChanged and sets the positive button from the stored value. Only for the
            // user name tag does an empty field disable the button; the domain name may be left
            // empty.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                        // ユーザ名の場合文字サイズは「0」不可
                        positiveButton.setEnabled(!s.toString().isEmpty());
                    }
                }
            });

            // Without a print setting the field is not filled, so the watcher has not fired and
            // the positive button keeps its initial state.
            CNMLPrintSetting printSetting =
                    PrintSettingHolder.printSetting;
            if (null == printSetting) {
                return;
            }

            if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                // ユーザー名
                editText.setText(printSetting.getValue("UserName"));
            } else if (tag.equals("JOB_EXEC_DOMAINNAME_TAG")) {
                // ドメイン名
                editText.setText(printSetting.getValue("DomainName"));
            }

            // テキストを選択する
            editText.selectAll();
        }

        /**
         * Only a button value of 1, with a bound EditText, saves the text, routed by tag to
         * updateUserName or updateDomainName. Every dismissal with a tag releases the click guard
         * that onClick left set.
         */
        @Override
        public void onDialogDismissed(final String tag, final int button) {
            if (null == tag) {
                return;
            }

            if (button == 1 && editText != null) {
                // 入力文字を取得
                String input = editText.getText().toString();

                if (tag.equals("JOB_EXEC_USERNAME_TAG")) {
                    // ユーザー名
                    updateUserName(input);
                } else if (tag.equals("JOB_EXEC_DOMAINNAME_TAG")) {
                    // ドメイン名
                    updateDomainName(input);
                }
            }

            // 連打チェック無効
            mClickedFlg = false;
        }
    }

    /**
     * 動作モード内容表示更新.
     *
     * @param jobExecMode Data値
     */
    public final void updateJobExecMode(@Nullable String jobExecMode) {
        // プリント設定を取得する
        CNMLPrintSetting printSetting =
                PrintSettingHolder.printSetting;
        // Nothing is written or refreshed when no print setting is held.
        if (null == printSetting) {
            return;
        }

        // 設定値更新判定
        String dataValue = printSetting.getValue("JobExecMode");
        // A non-null argument is a new mode. If it equals the stored value, the method returns
        // before touching the radios; otherwise it is stored. A null argument only redisplays the
        // stored value. Example: stored Print with argument Store writes Store and checks only the
        // Store radio.
        if (jobExecMode != null) {
            if (dataValue != null && dataValue.equals(jobExecMode)) {
                // 更新の必要なし
                return;
            }

            // 新しい値に設定
            printSetting.setValue("JobExecMode", jobExecMode);

        } else {
            // メンバ設定の値使用
            jobExecMode = dataValue;
        }

        // displayValue設定
        boolean isPrintDisplay = false;
        boolean isStoreDisplay = false;
        boolean isSecuredDisplay = false;

        // Data値から表示データ決定
        if (jobExecMode != null) {
            // A known value checks exactly one radio and unchecks the other two; an unknown or
            // null value leaves all three unchecked.
            switch (jobExecMode) {
                case "Print":
                    isPrintDisplay = true;
                    break;
                case "Store":
                    isStoreDisplay = true;
                    break;
                case "Secured":
                    isSecuredDisplay = true;
                    break;
                default:
                    break;
            }
        }
        // dataValueにより表示データ適用
        if (null != printRadio) {
            printRadio.setChecked(isPrintDisplay);
        }
        if (null != storeRadio) {
            storeRadio.setChecked(isStoreDisplay);
        }
        if (null != secureRadio) {
            secureRadio.setChecked(isSecuredDisplay);
        }

    }

    /**
     * ユーザ名内容表示更新.
     *
     * @param input ユーザ名
     */
    public final void updateUserName(@Nullable String input) {

        // プリント設定を取得する
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        // A non-null input is stored unless it is an empty string, but the text view is set to the
        // input either way. A null input loads the stored user name for display. Without a print
        // setting, the input is only shown.
        if (null != printSetting) {
            if (input != null) {
                // 変更あり
                if (!"".equals(input)) {
                    // 空文字の場合変更しない（設定としては空文字無し）
                    printSetting.setValue("UserName", input);
                }
            } else {
                // メンバ設定の値使用
                input = printSetting.getValue("UserName");
            }
        }
        if (null != userNameView) {
            userNameView.setText(input);
        }
    }

    /**
     * ドメイン名内容表示更新.
     *
     * @param input ドメイン名
     */
    public final void updateDomainName(@Nullable String input) {

        // プリント設定を取得する
        CNMLPrintSetting printSetting =
                PrintSettingHolder.printSetting;
        // Unlike the user name, any non-null input is stored, an empty string included; null loads
        // the stored domain name.
        if (null != printSetting) {
            if (input != null) {
                // 変更あり
                printSetting.setValue("DomainName", input);
            } else {
                // メンバ設定の値使用
                input = printSetting.getValue("DomainName");
            }
        }
        if (null != domainNameView) {
            domainNameView.setText(input);

            // When the domain name is non-empty, the spoken description is cleared so the
            // displayed text itself is read.
            if (CNMLJCmnUtil.isEmpty(input)) {
                // 入力値がない場合、読み上げ文言を変更する
                domainNameView.setContentDescription
                        (getString(R.string.gl_sr_DomainNameEdit));
            } else {
                domainNameView.setContentDescription(null);
            }
        }
    }
}
