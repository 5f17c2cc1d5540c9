/*
 * Shows the choice for the "UserManagement" print setting as three radio rows: off, job account
 * and user authentication. The setting is read from and written to the shared CNMLPrintSetting in
 * PrintSettingHolder.printSetting. onActivityCreated binds and styles the views, then shows only
 * the rows whose values appear in the setting's content list, and tags each shown row with its
 * CNMLSettingItem. onClick reads that tag back. A row tap stores the value through
 * updateUserManagementRadio, which also resyncs the radio checks, and a settings icon tap opens
 * the matching detail screen. The inherited mClickedFlg drops repeated taps and back presses while
 * a screen change is under way.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import util.ViewUtil;

import java.util.List;

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import l7.ScreenRouter;

import w6.PrintSettingHolder;

/**
 * アクセス制御画面Fragment
 */
public class CNDEPrintSettingUserManagementFragment extends
        CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener {
    /**
     * 設定しない行の親フレーム
     */
    public ViewGroup offFrame;
    /**
     * ジョブアカウント行の親フレーム
     */
    public ViewGroup jobAccountFrame;
    /**
     * ジョブアカウント行の線
     */
    public View jobAccountLine;
    /**
     * ユーザ認証管理設定行の親フレーム
     */
    public ViewGroup userManagementFrame;
    /**
     * ユーザ認証管理行の線
     */
    public View userManagementLine;
    /**
     * 設定しないラジオボタン
     */
    public RadioButton offRadio;
    /**
     * ジョブアカウントラジオボタン
     */
    public RadioButton jobAccountRadio;
    /**
     * ユーザ認証管理ラジオボタン
     */
    public RadioButton userManagementRadio;
    /**
     * ジョブアカウント行の線
     */
    public ImageView jobAccountLineImage;
    /**
     * ユーザ認証管理行の線
     */
    public ImageView userManagementLineImage;
    /**
     * ジョブアカウント行の設定ボタンアイコン
     */
    public ImageView jobAccountSettingIcon;
    /**
     * ユーザ認証管理行の設定ボタンアイコン
     */
    public ImageView userManagementSettingIcon;
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.JOB_PROCESS_SETTING_VIEW;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);
        //メンバ変数にレイアウト情報を設定する
        offFrame = getActivity().findViewById(R.id.setting20_frame_radio_off_parent);
        jobAccountFrame = getActivity().findViewById(R.id.setting20_frame_job_account);
        jobAccountLine = getActivity().findViewById(R.id.setting20_line_job_account);
        userManagementFrame = getActivity().findViewById(R.id.setting20_frame_user_management);
        userManagementLine = getActivity().findViewById(R.id.setting20_line_user_management);
        offRadio = getActivity().findViewById(R.id.setting20_radio_off);
        // Both rows inflate the same row layout, so each row's radio, line and icon are looked up
        // inside its own frame; a lookup from the activity would find only one of the duplicated
        // ids.
        jobAccountRadio = jobAccountFrame.findViewById(R.id.common01_radio_row08_jobexcmode);
        userManagementRadio = userManagementFrame.findViewById(R.id.common01_radio_row08_jobexcmode);
        jobAccountLineImage = jobAccountFrame.findViewById(R.id.common01_img_row08_line01);
        userManagementLineImage = userManagementFrame.findViewById(R.id.common01_img_row08_line01);
        jobAccountSettingIcon = jobAccountFrame.findViewById(R.id.common01_img_row08_jobexcmode_setting);
        userManagementSettingIcon = userManagementFrame.findViewById(R.id.common01_img_row08_jobexcmode_setting);

        //タッチリスナ用セレクタに戻す
        ViewUtil.setBackgroundResource(offFrame, R.drawable.d_common_selector_list);
        ViewUtil.setBackgroundResource(jobAccountFrame, R.drawable.d_common_selector_list);
        ViewUtil.setBackgroundResource(userManagementFrame, R.drawable.d_common_selector_list);
        //区切り線を更新する
        ViewUtil.setViewImage(jobAccountLineImage, R.drawable.d_common_list_line);
        ViewUtil.setViewImage(userManagementLineImage, R.drawable.d_common_list_line);
        //設定ボタン
        ViewUtil.setViewImage(jobAccountSettingIcon, R.drawable.d_common_selector_setting);
        ViewUtil.setViewImage(userManagementSettingIcon, R.drawable.d_common_selector_setting);
        //ラジオボタンの表示するテキストをセットする
        if (offRadio != null) {
            offRadio.setText(R.string.ManagementOff);
        }
        if (jobAccountRadio != null) {
            jobAccountRadio.setText(R.string.ManagementJobAccount);
        }
        if (userManagementRadio != null) {
            userManagementRadio.setText(R.string.ManagementUserAuthentication);
        }
        //一覧の左側の余白を設定する
        if (offFrame != null) {
            // setPadding replaces all four insets: only the left one comes from the dimension
            // resource, and top, right and bottom become 0.
            offFrame.setPadding(getResources().getDimensionPixelSize(R.dimen.common_print_setting_left_padding), 0, 0, 0);
        }
        if (jobAccountFrame != null) {
            jobAccountFrame.setPadding(getResources().getDimensionPixelSize(R.dimen.common_print_setting_left_padding), 0, 0, 0);
        }
        if (userManagementFrame != null) {
            userManagementFrame.setPadding(getResources().getDimensionPixelSize(R.dimen.common_print_setting_left_padding), 0, 0, 0);
        }
        //クリックリスナを登録
        if (offFrame != null) {
            offFrame.setOnClickListener(this);
        }
        if (jobAccountFrame != null) {
            jobAccountFrame.setOnClickListener(this);
        }
        if (userManagementFrame != null) {
            userManagementFrame.setOnClickListener(this);
        }

        // Both settings icons share one view id, so onClick tells them apart by the item in their
        // tag, not by the id.
        if (jobAccountSettingIcon != null) {
            jobAccountSettingIcon.setOnClickListener(this);
        }

        if (userManagementSettingIcon != null) {
            userManagementSettingIcon.setOnClickListener(this);
        }

        //UserManagementのリストを取得する
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        // The content list is read only when the setting has a current value; otherwise
        // settingList stays null, no row is tagged, and all three rows end up hidden.
        List<CNMLSettingItem> settingList = null;
        //nullチェック
        if(printSetting!=null && printSetting.getValue("UserManagement")!=null){
            settingList = printSetting.getContents("UserManagement");
        }
        // 非表示項目を設定するフラグ　0:表示 1:非表示
        int userManagementFlg = 1;
        int jobAccountFlg = 1;
        int offFlg = 1;
        //nullチェック
        if(settingList!=null) {
            //setting20_frame_job_accountとsetting20_frame_user_managementを　
            //setTagしてonClickで分岐できるようにする
            for (CNMLSettingItem item : settingList) {
                //nullチェック
                if(item==null || item.getValue()==null){
                    continue;
                }
                // Each known value tags its row with the item so onClick can read its key and
                // value back; the two settings icons get the same item. Any other value falls to
                // default and is ignored, and a repeated value overwrites the earlier tag.
                // Example: a list holding ManagementOff and ManagementJobAccount leaves
                // userManagementFlg at 1, so that row and its line become GONE.
                switch (item.getValue()) {
                    case "ManagementJobAccount":
                        if (jobAccountFrame != null) {
                            jobAccountFrame.setTag(item);
                        }
                        if (jobAccountSettingIcon != null) {
                            jobAccountSettingIcon.setTag(item);
                        }
                        jobAccountFlg = 0;
                        break;
                    case "ManagementUserAuthentication":
                        if (userManagementFrame != null) {
                            userManagementFrame.setTag(item);
                        }
                        if (userManagementSettingIcon != null) {
                            userManagementSettingIcon.setTag(item);
                        }
                        userManagementFlg = 0;
                        break;
                    case "ManagementOff":
                        if (offFrame != null) {
                            offFrame.setTag(item);
                        }
                        offFlg = 0;
                        break;
                    default:
                        break;
                }
            }
        }

        // The off row has no separator line, so only its frame is toggled.
        if (offFrame != null) {
            offFrame.setVisibility(offFlg == 0 ? View.VISIBLE : View.GONE);
        }

        //未設定の場合は非表示に変更
        if (jobAccountFrame != null && jobAccountLine != null) {
            // The frame and its separator are toggled together, and only when both views were
            // found, so a row never shows without its line or the reverse.
            jobAccountFrame.setVisibility(jobAccountFlg == 0 ? View.VISIBLE : View.GONE);
            jobAccountLine.setVisibility(jobAccountFlg == 0 ? View.VISIBLE : View.GONE);
        }
        //未設定の場合は非表示に変更
        if (userManagementFrame != null && userManagementLine != null) {
            userManagementFrame.setVisibility(userManagementFlg == 0 ? View.VISIBLE : View.GONE);
            userManagementLine.setVisibility(userManagementFlg == 0 ? View.VISIBLE : View.GONE);
        }
        // Passing null makes updateUserManagementRadio only read the stored value and check the
        // matching radio, without writing anything.
        updateUserManagementRadio(null);
    }

    /**
     * <br>----------------------------------------------------------
     * <br>機能名称  ：updateUserManagementRadio
     * <br>概要     ：UserManagementのラジオボタンを更新する.<br>
     * <br>----------------------------------------------------------
     *
     * @param value ：設定値 or null
     */
    public final void updateUserManagementRadio(@Nullable String value) {
        // 各ラジオボタンのチェック状態
        boolean offChecked = false;
        boolean jobAccountChecked = false;
        boolean userManagementChecked = false;
        // With null, the stored value is only mirrored onto the radios; with a value, that value
        // is written first and then mirrored.
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;

        // Without a shared setting nothing changes, so the radios keep whatever check they had.
        if (printSetting == null) {
            return;
        }
        String currentValue = printSetting.getValue("UserManagement");
        // 変更時はui更新のみ
        if (value != null) {
            // 変更値と同様は処理なし
            if (currentValue != null && currentValue.equals(value)) {
                // Picking the value that is already stored returns here, and the radios stay as
                // they are.
                return;
            }
            // The new value is stored before the checks are recomputed, so the radios always show
            // what the setting now holds.
            printSetting.setValue("UserManagement", value);
        }
        // 設定画面に戻るとき再設定
        else {
            // 現在値取得
            value = currentValue;
        }

        // 選択値が取得できていないときチェックなし
        if (value != null) {
            // 設定解析
            switch (value) {
                // At most one flag becomes true. A null or unknown value leaves all three radios
                // unchecked. Example: ManagementJobAccount checks only jobAccountRadio.
                case "ManagementOff":
                    offChecked = true;
                    break;
                case "ManagementJobAccount":
                    jobAccountChecked = true;
                    break;
                case "ManagementUserAuthentication":
                    userManagementChecked = true;
                    break;
                default:
                    break;
            }
        }
        // Each radio is set explicitly to true or false, which clears the previous selection
        // without relying on a RadioGroup.
        if (offRadio != null) {
            offRadio.setChecked(offChecked);
        }
        if (jobAccountRadio != null) {
            jobAccountRadio.setChecked(jobAccountChecked);
        }
        if (userManagementRadio != null) {
            userManagementRadio.setChecked(userManagementChecked);
        }
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        // While a click is being handled, back is consumed and does nothing.
        if (mClickedFlg) {
            return true;
        }
        // Back always returns to the print setting screen and reports whether the router accepted
        // the change.
        return ScreenRouter.appStateHolder.changeScreen(ScreenRouter.ScreenType.PRINT_SETTING_VIEW,
                null, null);
    }

    /**
     * アクセス制御のリスト選択処理.
     *
     * @param view 対象ビュー
     */
    @Override
    public void onClick(final View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        // A null view or a tap during an unfinished action is ignored.
        if (view == null || mClickedFlg) {
            return;
        }
        // The flag is raised before any work, so a second tap that arrives during a screen change
        // is dropped.
        mClickedFlg = true;
        // タグから設定項目を特定
        CNMLSettingItem item = null;
        Object object = view.getTag();
        if (object instanceof CNMLSettingItem) {
            item = (CNMLSettingItem) object;
        }
        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
        // nullチェック
        if (item == null || printSetting == null) {
            // The flag is lowered on every path that stays on this screen, or later taps would be
            // ignored for good.
            mClickedFlg = false;
            return;
        }
        //設定ボタンの場合
        if (view.getId() == R.id.common01_img_row08_jobexcmode_setting) {
            //ジョブアカウント
            if ("ManagementJobAccount".equals(item.getValue())) {
                // The tagged item's value picks the destination screen. The flag stays raised
                // because the screen is being left.
                ScreenRouter.appStateHolder.changeScreen(ScreenRouter.ScreenType.JOB_ACCOUNT_SETTING_VIEW,
                        null, null);
            } //ユーザ認証管理
            else if ("ManagementUserAuthentication".equals(item.getValue())) {
                ScreenRouter.appStateHolder.changeScreen(ScreenRouter.ScreenType.USER_AUTHENTICATION_SETTING_VIEW,
                        null, null);
            }
        }
        // 選択項目の設定有無を判別
        else if ("UserManagement".equals(item.getKey())) {
            // A row tap stores the tapped value and updates the radios; after that the screen
            // stays usable.
            updateUserManagementRadio(item.getValue());
            mClickedFlg = false;
        } else {
            mClickedFlg = false;
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.setting20_usermanagement, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
        //ビットマップ解放処理
        ViewUtil.releaseImage(offFrame);
        // Images and backgrounds of the frames, lines and icons are released here.
        ViewUtil.releaseImage(jobAccountFrame);
        ViewUtil.releaseImage(userManagementFrame);
        ViewUtil.releaseImage(jobAccountLineImage);
        ViewUtil.releaseImage(userManagementLineImage);
        ViewUtil.releaseImage(jobAccountSettingIcon);
        ViewUtil.releaseImage(userManagementSettingIcon);
        // These view references are dropped after release, so the destroyed layout is not held by
        // this fragment.
        offFrame = null;
        jobAccountFrame = null;
        userManagementFrame = null;
        jobAccountLineImage = null;
        userManagementLineImage = null;
        jobAccountSettingIcon = null;
        userManagementSettingIcon = null;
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
}
