/*
 * Shows the job-account print settings screen, with a list built from the shared print setting and
 * edit dialogs for the account ID and the password. A tap on a list row is routed by the tapped
 * item's key. The ID and password rows open a custom dialog under a fixed tag, while
 * AuthenticateWhenPrint flips between On and Off in place. The dialog callback takes the EditText
 * it captured when the dialog was shown. On OK it writes the text into
 * PrintSettingHolder.printSetting, storing null for an empty string, and rebuilds the list. The
 * inherited mClickedFlg blocks repeat taps and the back key while a tap is being handled, and it
 * is cleared when the action ends or the dialog closes.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.printsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import adapter.SettingListAdapter;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingErrorHandlingFragment;

import dialoglistener.BaseDialogListener;
import j8.AppContextHolder;
import l7.ScreenRouter;
import app.printing.settings.PrintSettingsBuilder;
import w6.PrintSettingHolder;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * Acts as the click listener for the rows of its own adapter, because the adapter is built with
 * this fragment as its second argument.
 */
public class CNDEPrintSettingJobAccountFragment extends CNDEBaseRenderingErrorHandlingFragment
        implements View.OnClickListener{
    /** 0 値 */
    public static final int ZERO_VALUE = 0;
    /** アダプタ */
    public SettingListAdapter mAdapter;

    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.JOB_ACCOUNT_SETTING_VIEW;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting14_jobaccount, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated",
                "savedInstanceState:" + savedInstanceState);

        // Looks the list up through the activity rather than the fragment's own view, which relies
        // on the layout inflated in onCreateView already being attached.
        ListView listSetting = (ListView) getActivity().findViewById(
                R.id.jobaccountsetting_listSetting);
        listSetting.setDivider(null);
        mAdapter = new SettingListAdapter(AppContextHolder.appContext, this);

        listSetting.setAdapter(mAdapter);
        // Fills the adapter with this screen's rows; every later change repeats this exact call,
        // so the rows always show the current setting values.
        PrintSettingsBuilder.buildSettingList(mAdapter, 7);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
        CNMLACmnLog.outObjectMethod(2, this, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDestroy");
    }

    @Override
    public boolean onBackKey() {
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");

        // While a tap is still being handled, for example while a dialog is open, the back key is
        // consumed by returning true and the screen stays put.
        if (mClickedFlg) {
            // クリック済みの場合は何もしない
            return true;
        }

        // User Management設定へ画面遷移する
        return ScreenRouter.appStateHolder.changeScreen(
                ScreenRouter.ScreenType.USER_MANAGEMENT_SETTING_VIEW, null, null);
    }

    @Override
    public void onClick(View v) {
        CNMLACmnLog.outObjectMethod(2, this, "onClick");
        // Returns before the flag is set, so a null view cannot leave the screen locked.
        if (v == null) {
            return;
        }

        if (mClickedFlg) {
            // クリック済みの場合は無視する
            return;
        }

        // Set before branching. Every path that leaves no dialog open resets it below, and the
        // dialog paths reset it in onDialogDismissed.
        mClickedFlg = true;

        // Stays empty when the view's tag is not a CNMLSettingItem, so such taps reach the final
        // else, which only clears the flag.
        String settingName = "";
        if (v.getTag() instanceof CNMLSettingItem) {
            CNMLSettingItem item = (CNMLSettingItem)v.getTag();
            settingName = item.getKey();
        }
        if ("JobAccountID".equals(settingName)) {
            // Job Account ID項目押下の場合

            // FragmentManagerを取得
            FragmentManager fm = ScreenRouter.appStateHolder.getFragmentManager();

            // The tag lookup stops a second copy of the dialog from stacking. If there is no
            // FragmentManager or the dialog already exists, the flag is cleared right away.
            if (fm != null && fm.findFragmentByTag("JOB_ACCOUNT_ID_TAG") == null) {
                // ダイアログ未表示
                CNDECustomDialog.newInstanceById(new JobAccountDialogCallback(),
                        R.string.JobAccountID, ZERO_VALUE,
                        R.string.gl_Ok, R.string.gl_Cancel,
                        R.layout.setting15_jobaccountid, true).addFragmentAllowingStateLoss(
                                fm, "JOB_ACCOUNT_ID_TAG");
            }
            else {
                mClickedFlg = false;
            }
        }
        else if ("JobAccountPassword".equals(settingName)) {
            // Job Account Password項目押下の場合

            // FragmentManagerを取得
            FragmentManager fm = ScreenRouter.appStateHolder.getFragmentManager();

            // Same guard as the ID branch, but under the password tag and with the password
            // layout.
            if (fm != null && fm.findFragmentByTag("JOB_ACCOUNT_PASSWORD_TAG") == null) {
                // ダイアログ未表示
                CNDECustomDialog.newInstanceById(new JobAccountDialogCallback(),
                        R.string.JobAccountPassword, ZERO_VALUE,
                        R.string.gl_Ok, R.string.gl_Cancel,
                        R.layout.setting16_jobaccountpassword, true).addFragmentAllowingStateLoss(
                                fm, "JOB_ACCOUNT_PASSWORD_TAG");
            }
            else {
                mClickedFlg = false;
            }
        }
        else if ("AuthenticateWhenPrint".equals(settingName)) {
            // Authenticate When Print設定項目押下の場合

            CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
            if (printSetting != null) {
                // Only the exact value "On" becomes "Off"; "Off", null or any other value becomes
                // "On".
                printSetting.setValue("AuthenticateWhenPrint",
                        ("On".equals(printSetting.getValue(
                                "AuthenticateWhenPrint")))?
                                        "Off":
                                            "On");
                PrintSettingsBuilder.buildSettingList(mAdapter, 7);
                mAdapter.notifyDataSetChanged();
                // Sends a focus event for the tapped row after the list refresh, so accessibility
                // services announce it again with its new value.
                v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            // Cleared even when there is no print setting, so the screen never stays locked after
            // this toggle.
            mClickedFlg = false;
        }
        else {
            mClickedFlg = false;
        }
    }

    /**
     * Job Account ID/Password 入力ダイアログのコールバッククラスです。<br>
     */
    public class JobAccountDialogCallback extends BaseDialogListener
        implements CNDECustomDialog.DialogListener {

        /** 編集フィールド */
        public EditText mEditText = null;

        /**
         * A result code of 1 is taken as OK. Any other code only clears the flag. Each dialog gets
         * its own callback instance, so mEditText always belongs to the dialog being closed.
         */
        @Override
        public void onDialogDismissed(String tag, int resultCode) {
            String value = null;

            // パラメータチェック
            if (tag == null) {
                return;
            }

            if (tag.equals("JOB_ACCOUNT_PASSWORD_TAG")) {
                // Job Account Passwordの場合

                if (resultCode == 1) {
                    // The setting is written only when the field is present; the ID branch below
                    // behaves differently.
                    if (mEditText != null && mEditText.getText() != null) {
                        value = mEditText.getText().toString();

                        // An empty entry is stored as null rather than as an empty string.
                        if ("".equals(value)) {
                            value = null;
                        }

                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            printSetting.setValue("JobAccountPassword", value);
                        }

                        PrintSettingsBuilder.buildSettingList(mAdapter, 7);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared for OK and Cancel alike, which releases the tap and back-key lock set in
                // onClick.
                mClickedFlg = false;
            }
            else if (tag.equals("JOB_ACCOUNT_ID_TAG")) {
                // Job Account IDの場合

                if (resultCode == 1) {
                    // Unlike the password branch, the ID is written even when the field is
                    // missing. In that case value stays null and the stored ID is cleared.
                    if (mEditText != null && mEditText.getText() != null) {
                        value = mEditText.getText().toString();
                    }

                    if ("".equals(value)) {
                        value = null;
                    }

                    CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                    if (printSetting != null) {
                        printSetting.setValue("JobAccountID", value);
                    }

                    // Rebuilt even when there is no print setting, which leaves the list as it
                    // was.
                    PrintSettingsBuilder.buildSettingList(mAdapter, 7);
                    mAdapter.notifyDataSetChanged();
                }
                mClickedFlg = false;
            }
        }


        /**
         * Captures the dialog's EditText for onDialogDismissed and attaches a watcher that enables
         * OK only for acceptable input. It then preloads the stored value.
         */
        @Override
        public void onDialogShown(final String tag, final AlertDialog dialog) {
            // パラメータチェック

            if (tag == null) {
                return;
            }

            if (tag.equals("JOB_ACCOUNT_PASSWORD_TAG")) {
                // Job Account Passwordの場合

                if (dialog != null) {
                    mEditText = (EditText)dialog.findViewById(R.id.setting16_edit);

                    if (mEditText != null) {
                        // Held as final so the watcher can toggle the OK button on each edit.
                        final Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        mEditText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
                                // 処理なし
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
                                // 処理なし
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                int value;

                                if (s == null || s.toString() == null) {
                                    return;
                                }

                                String editString = s.toString();

                                try {
                                    // Example: "1234567" parses and enables OK. "10000000" is
                                    // above 9999999 and "-5" is below 0, so both disable it. Text
                                    // that is not numeric, or too large for an int, becomes -1 and
                                    // also disables it.
                                    value = Integer.parseInt(s.toString());
                                } catch (NumberFormatException numberFormatException) {
                                    value = -1;
                                }

                                // Empty text is always accepted, so the user can clear the
                                // password, which is then saved as null.
                                btnPositive.setEnabled(CNMLJCmnUtil.isEmpty(editString)
                                        || (value >= 0
                                                && value <= 9999999));
                            }
                        });
                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            String setValue
                            = printSetting.getValue("JobAccountPassword");
                            // The watcher is attached before this setText, so it runs for the
                            // preloaded value and sets the OK button to match it. selectAll makes
                            // the first keystroke replace the old value.
                            mEditText.setText(setValue);
                            mEditText.selectAll();
                        }
                    }
                }
            }
            else if (tag.equals("JOB_ACCOUNT_ID_TAG")) {
                // Job Account IDの場合

                if (dialog != null) {
                    // The ID dialog uses its own layout and edit field id, and mEditText is
                    // replaced with that field.
                    mEditText = (EditText)dialog.findViewById(R.id.setting15_edit);

                    if (mEditText != null) {
                        final Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        mEditText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                    int count) {
                                // 処理なし
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
                                // 処理なし
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (s == null || s.toString() == null) {
                                    return;
                                }

                                String editString = s.toString();

                                // OK is enabled when the text is empty or when
                                // CNMLJCmnUtil.isMatch accepts it against the character ranges
                                // a-zA-Z0-9.
                                btnPositive.setEnabled(CNMLJCmnUtil.isEmpty(editString)
                                        || CNMLJCmnUtil.isMatch(editString, "a-zA-Z0-9"));
                            }
                        });
                        CNMLPrintSetting printSetting = PrintSettingHolder.printSetting;
                        if (printSetting != null) {
                            String setValue
                            = printSetting.getValue("JobAccountID");
                            // As in the password branch, the watcher added above runs for this
                            // preloaded ID and sets the OK button's state before the user types.
                            mEditText.setText(setValue);
                            mEditText.selectAll();
                        }
                    }
                }
            }
        }
    }

}
