/*
 * Shows the job execution setting screen, where the user picks none, job account or user
 * authentication as the UserManagement value of the current print setting. onActivityCreated finds
 * the row views and styles them. It shows only the options found in the UserManagement content
 * list and tags each shown row with its CNMLSettingItem. A row click reads that tag and stores the
 * value through updateUserManagement, which also checks the matching radio button. The
 * change-setting icon of the job account or user authentication row opens that option's detail
 * screen. SettingsApplier.currentSetting and the inherited mClickedFlg guard are the state the
 * methods share.
 */
package ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.ErrorToastFragment;
import util.ViewUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter.ScreenType;
import static l7.ScreenRouter.ScreenNavigator;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

import java.util.List;

/**
 * ジョブ実行設定画面．
 *
 */
public class JobProcessSettingFragment extends ErrorToastFragment implements View.OnClickListener {

    public ViewGroup offGroup;

    public ViewGroup jobAccountGroup;

    public ViewGroup userAuthGroup;

    /**
     * The A icons only get a drawable; they have no listener and no tag, unlike the B icons that
     * open the detail screens.
     */
    public ImageView jobAccountIconA;

    public ImageView userAuthIconA;

    public ImageView jobAccountIconB;

    public ImageView userAuthIconB;

    public View jobAccountLabel;

    public View userAuthLabel;

    /**
     * The three radio buttons are only checked or unchecked by updateUserManagement.
     */
    public RadioButton offRadio;

    public RadioButton jobAccountRadio;

    public RadioButton userAuthRadio;

    @Override
    public final ScreenType getFragmentType() {
        return ScreenType.JOB_PROCESS_SETTING_VIEW;
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.print_jb_exec_set, container, false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CNMLACmnLog.outObjectMethod(3,
                this, "onActivityCreated", "savedInstanceState:" + savedInstanceState);

        // Without an activity none of the views can be looked up, so all setup is skipped.
        if (getActivity() == null) {
            return;
        }

        // ヘッダーの取り出し
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_5f8)
                .findViewById(R.id.includeMyToolbar_toolbar);
        if (toolbar != null) {
            // 画面名を設定
            toolbar.setTitle(R.string.ids_lbl_job_execution_setting);

            // ツールバーを上書き
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        offGroup = getActivity().findViewById(R.id.jobExecSetOffLayout);
        jobAccountGroup = getActivity().findViewById(R.id.jobExecSetJobAcctLayout);
        jobAccountLabel = getActivity().findViewById(R.id.jobExecSetJobAcctText);
        userAuthGroup = getActivity().findViewById(R.id.jobExecSetUserAuthLayout);
        userAuthLabel = getActivity().findViewById(R.id.jobExecSetUserAuthText);
        offRadio = getActivity().findViewById(R.id.jobExecSetOffBtn);

        // Both rows include the same layout, so their radios share one id; searching inside each
        // group keeps the two lookups apart.
        jobAccountRadio = jobAccountGroup.findViewById(R.id.job_account_radio);
        userAuthRadio = userAuthGroup.findViewById(R.id.job_account_radio);

        // The same scoped lookup tells the icons of the two rows apart.
        jobAccountIconA = jobAccountGroup.findViewById(R.id.commonListSimpleDetailImg_imgBtn);
        userAuthIconA = userAuthGroup.findViewById(R.id.commonListSimpleDetailImg_imgBtn);
        jobAccountIconB = jobAccountGroup.findViewById(R.id.commonListSimpleBtnImg_imgBtn);
        userAuthIconB = userAuthGroup.findViewById(R.id.commonListSimpleBtnImg_imgBtn);

        ViewUtil.setBackgroundResource(offGroup, R.drawable.ripple_bg_list_item);
        ViewUtil.setBackgroundResource(jobAccountGroup, R.drawable.ripple_bg_list_item);
        ViewUtil.setBackgroundResource(userAuthGroup, R.drawable.ripple_bg_list_item);

        ViewUtil.setImageResource(jobAccountIconA, R.drawable.ripple_btn_oval);
        ViewUtil.setImageResource(userAuthIconA, R.drawable.ripple_btn_oval);
        ViewUtil.setImageResource(jobAccountIconB, R.drawable.ripple_btn_change_setting);
        ViewUtil.setImageResource(userAuthIconB, R.drawable.ripple_btn_change_setting);

        if (offRadio != null) {
            offRadio.setText(R.string.ids_ma_opt_none);
        }
        if (jobAccountRadio != null) {
            jobAccountRadio.setText(R.string.ids_lbl_job_acc);
        }
        if (userAuthRadio != null) {
            userAuthRadio.setText(R.string.ids_lbl_user_auth);
        }

        if (offGroup != null) {
            offGroup.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8dp), 0, 0,0);
        }
        if (jobAccountGroup != null) {
            jobAccountGroup.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8dp), 0, 0,0);
        }
        if (userAuthGroup != null) {
            userAuthGroup.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_8dp), 0, 0,0);
        }

        if (offGroup != null) {
            offGroup.setOnClickListener(this);
        }
        if (jobAccountGroup != null) {
            jobAccountGroup.setOnClickListener(this);
        }
        if (userAuthGroup != null) {
            userAuthGroup.setOnClickListener(this);
        }
        // Only the three rows and the two B icons reach onClick; the A icons get no listener.
        if (jobAccountIconB != null) {
            jobAccountIconB.setOnClickListener(this);
        }
        if (userAuthIconB != null) {
            userAuthIconB.setOnClickListener(this);
        }

        // プリンタから取得した認証方法設定値取得
        int offFlag = View.GONE;
        // Every option starts hidden and is shown only if the content list names it.
        int jobAccountFlag = View.GONE;
        int userAuthFlag = View.GONE;

        GeniePrintSetting printSetting = SettingsApplier.currentSetting;

        List<CNMLSettingItem> printJobExecSet = null;
        if (printSetting != null) {
            // The content list is read only when a current value exists; a null value leaves
            // printJobExecSet null and all three rows hidden.
            if (printSetting.getValue("UserManagement") != null) {
                printJobExecSet = printSetting.getContents("UserManagement");
            }
        }

        if (printJobExecSet != null) {
            for (CNMLSettingItem item : printJobExecSet) {

                // A row and its B icon keep the item as tag, which onClick reads to know the
                // option and to ignore untagged views. Values other than the three known ones are
                // skipped.
                if (item != null && item.getValue() != null) {
                    switch (item.getValue()) {
                        case "ManagementJobAccount":
                            if (jobAccountGroup != null) {
                                jobAccountGroup.setTag(item);
                            }
                            if (jobAccountIconB != null) {
                                jobAccountIconB.setTag(item);
                            }
                            jobAccountFlag = View.VISIBLE;
                            break;
                        case "ManagementUserAuthentication":
                            if (userAuthGroup != null) {
                                userAuthGroup.setTag(item);
                            }
                            if (userAuthIconB != null) {
                                userAuthIconB.setTag(item);
                            }
                            userAuthFlag = View.VISIBLE;
                            break;
                        case "ManagementOff":
                            if (offGroup != null) {
                                offGroup.setTag(item);
                            }
                            offFlag = View.VISIBLE;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // 表示
        if (offGroup != null) {
            offGroup.setVisibility(offFlag);
        }
        // Group and label visibility change together, and only when both views were found.
        if (jobAccountGroup != null && jobAccountLabel != null) {
            jobAccountGroup.setVisibility(jobAccountFlag);
            jobAccountLabel.setVisibility(jobAccountFlag);
        }
        if (userAuthGroup != null && userAuthLabel != null) {
            userAuthGroup.setVisibility(userAuthFlag);
            userAuthLabel.setVisibility(userAuthFlag);
        }

        // 現在の認証方式を選択
        updateUserManagement(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
    }

    @Override
    public final void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    /**
     * Releases the drawables set in onActivityCreated and drops the group and icon references; the
     * radio buttons and labels keep theirs.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ViewUtil.releaseImage(offGroup);
        ViewUtil.releaseImage(jobAccountGroup);
        ViewUtil.releaseImage(userAuthGroup);
        ViewUtil.releaseImage(jobAccountIconA);
        ViewUtil.releaseImage(userAuthIconA);
        ViewUtil.releaseImage(jobAccountIconB);
        ViewUtil.releaseImage(userAuthIconB);

        offGroup = null;
        jobAccountGroup = null;
        userAuthGroup = null;
        jobAccountIconA = null;
        userAuthIconA = null;
        jobAccountIconB = null;
        userAuthIconB = null;
    }

    /**
     * 戻るキーインタフェース
     */
    @Override
    public final boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While a click is in progress the back key is consumed. Otherwise it returns the
        // switchScreen result for the print setting screen.
        if (mClickedFlg) {
            return true;
        }
        return ScreenNavigator.switchScreen(getActivity(), ScreenType.PRINT_SETTING_VIEW, null, null);
    }

    /**
     * クリックイベント
     *
     * @param view
     *            クリックされたView
     */
    @Override
    public final void onClick(final View view) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");

        if (view == null) {
            return;
        }

        // mClickedFlg blocks a second click until this one is handled. Both the row path and the
        // early returns below clear it again.
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;

        // Viewのタグにより処理選択
        CNMLSettingItem item = null;
        if (view.getTag() instanceof CNMLSettingItem) {
            item = (CNMLSettingItem) view.getTag();
        }

        GeniePrintSetting printSetting = SettingsApplier.currentSetting;
        // Views with no CNMLSettingItem tag, or a missing current setting, end the click at once.
        // An example is a row the printer did not list.
        if (item == null || printSetting == null) {
            mClickedFlg = false;
            return;
        }

        switch (view.getId()) {
            // Only the B icons have this id, and each opens the detail screen of its own option.
            // This branch does not clear mClickedFlg.
            case R.id.commonListSimpleBtnImg_imgBtn: {
                if ("ManagementJobAccount".equals(item.getValue())) {
                    // アカウントボタン押下時処理
                    ScreenNavigator.switchScreen(getActivity(),
                            ScreenType.JOB_ACCOUNT_SETTING_VIEW, null, null);
                } else if ("ManagementUserAuthentication".equals(item.getValue())) {
                    // ユーザ認証ボタン押下時処理
                    ScreenNavigator.switchScreen(getActivity(),
                            ScreenType.USER_AUTHENTICATION_SETTING_VIEW, null, null);
                }

                break;
            }

            default:
                // Row clicks whose item is keyed UserManagement store its value. For example,
                // clicking the job account row passes ManagementJobAccount, which is saved and
                // checks jobAccountRadio.
                if ("UserManagement".equals(item.getKey())) {
                    updateUserManagement(item.getValue());
                    mClickedFlg = false;
                } else {
                    mClickedFlg = false;
                }
                break;
        }
    }

    /**
     * Checks the radio buttons from the UserManagement value, first storing value when it is
     * non-null and differs from the stored one. A null value only refreshes the radios from the
     * stored setting. A value equal to the stored one, or a missing current setting, returns
     * without touching the radios.
     */
    public final void updateUserManagement(@Nullable final String value) {
        // プリンタから取得した認証方法設定値取得
        boolean isOff = true;
        boolean isJob = false;
        boolean isUser = false;

        GeniePrintSetting printSetting = SettingsApplier.currentSetting;
        if (printSetting == null) {
            return;
        }

        String userManagement = printSetting.getValue("UserManagement");
        if (value != null) {
            if (value.equals(userManagement)) {
                return;
            }

            printSetting.setValue("UserManagement", value);
            userManagement = value;
        }

        // At most one radio ends up checked. ManagementOff keeps isOff true, and the two
        // management values check their own button. Null or any other value unchecks all three.
        if (userManagement != null) {
            switch (userManagement) {
                case "ManagementJobAccount":
                    isOff = false;
                    isJob = true;
                    isUser = false;
                    break;
                case "ManagementUserAuthentication":
                    isOff = false;
                    isJob = false;
                    isUser = true;
                    break;
                case "ManagementOff":
                    isJob = false;
                    isUser = false;
                    break;
                default:
                    isOff = false;
                    break;
            }
        } else {
            isOff = false;
        }
        if (offRadio != null) {
            offRadio.setChecked(isOff);
        }
        if (jobAccountRadio != null) {
            jobAccountRadio.setChecked(isJob);
        }
        if (userAuthRadio != null) {
            userAuthRadio.setChecked(isUser);
        }
    }
}
