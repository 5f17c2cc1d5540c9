/*
 * Screen fragment for editing a send job's file name, mail subject and mail body.
 * onActivityCreated reads the controller, a ScanSettings3 and up to ten SendJob entries from the
 * arguments, fills the three EditTexts from the settings and keeps those starting values in the
 * *Sv fields. The setting button reads, validates and writes the inputs into the ScanSettings3,
 * then hands all arguments back to the previous screen through ScreenRouter. The back key compares
 * the inputs with the starting values and either returns at once or asks through a dialog whether
 * to discard. The inherited mClickedFlg blocks a second action while one is running or an error
 * dialog is pending.
 */
package app.send;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Objects;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;
import app.job.JobData;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialogbase.BaseDialogFragment;
import l7.ScreenRouter;
import app.print.model2.SendJob;
import app.print2.ScanSettings3;
import util.ViewUtil;

/**
 * Listens for clicks only on the setting button; a click on any other view just releases the flag.
 */
public class SendSettingFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Subject as last read by readInputs; after that call it is never null, and an empty field
     * gives an empty string.
     */
    @Nullable
    public String mSubject = null;

    /**
     * Subject as loaded from the settings in onActivityCreated, with null mapped to an empty
     * string; onBackKey compares it with mSubject to detect an edit.
     */
    @Nullable
    public String mSubjectSv = null;

    /**
     * File name pair, following the same scheme as the subject pair.
     */
    @Nullable
    public String mFileName = null;

    @Nullable
    public String mFileNameSv = null;

    /**
     * Body pair, following the same scheme as the subject pair.
     */
    @Nullable
    public String mBody = null;

    @Nullable
    public String mBodySv = null;

    /**
     * Bound in onActivityCreated and cleared in onDestroyView; outside that span the views are
     * null, which readInputs and hideKeyboard both tolerate.
     */
    @Nullable
    public EditText mSubjectEt;

    @Nullable
    public EditText mFileNameEt;

    @Nullable
    public EditText mBodyEt;

    @Nullable
    public ImageView mSettingButton;

    /**
     * onClick writes the validated texts into this object before putting it in the navigation map,
     * so this instance carries the edits back.
     */
    @Nullable
    public ScanSettings3 mSendJobSetting = null;

    @Nullable
    public JobData mController = null;

    /**
     * Ten slots indexed by the numeric suffix of the SendJoblistPrefix keys; empty slots stay null
     * and are skipped when the arguments are rebuilt.
     */
    @Nullable
    public SendJob[] mMSendJobArray = null;

    public SendSettingFragment2() {
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.send_setting2, viewGroup, false);
    }

    @Override // cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment, androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outObjectMethod(3, this, "onActivityCreated");
        // requireArguments throws when no arguments are set, so the later getArguments calls here
        // do not return null.
        Bundle requireArguments = requireArguments();
        mController = requireArguments.getParcelable("Contoller");
        mSendJobSetting = (ScanSettings3) getArguments().getParcelable("SendJobSetting");
        mMSendJobArray = new SendJob[10];
        // Keys SendJoblistPrefix0 to SendJoblistPrefix9 are probed; if only 0 and 3 are present,
        // slots 1, 2 and 4 to 9 stay null.
        for (int i = 0; i < 10; i++) {
            SendJob sendJob = (SendJob) getArguments().getParcelable("SendJoblistPrefix" + i);
            if (sendJob != null) {
                mMSendJobArray[i] = sendJob;
            }
        }
        // Without settings or an activity, the views are never bound and the *Sv fields stay null.
        // readInputs then yields empty strings, so onBackKey treats the screen as changed.
        if (mSendJobSetting != null && getActivity() != null) {
            View view = getView();
            if (view == null) {
                return;
            }
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.scan_header).findViewById(R.id.common_toolbar);
            if (toolbar != null) {
                toolbar.setTitle(R.string.IDMS_SEND_TITLE);
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
            this.mSubjectEt = (EditText) view.findViewById(R.id.subject_editText);
            this.mFileNameEt = (EditText) view.findViewById(R.id.fileName_editText);
            this.mBodyEt = (EditText) view.findViewById(R.id.body_editText);
            this.mSettingButton = (ImageView) view.findViewById(R.id.setting_button);
            ViewUtil.setImageResource(this.mSettingButton, (int) R.drawable.icon_send);
            ImageView imageView = this.mSettingButton;
            if (imageView != null) {
                imageView.setOnClickListener(this);
            }
            // Missing settings become empty strings so the starting values match what readInputs
            // returns for an untouched empty field; if null were kept, an unchanged empty field
            // would count as an edit.
            String settingValue = mSendJobSetting.getSettingValue("fileName");
            if (settingValue == null) {
                settingValue = "";
            }
            String settingValue2 = mSendJobSetting.getSettingValue("mailSubject");
            if (settingValue2 == null) {
                settingValue2 = "";
            }
            String settingValue3 = mSendJobSetting.getSettingValue("mailBody");
            if (settingValue3 == null) {
                settingValue3 = "";
            }
            this.mFileNameSv = settingValue;
            this.mSubjectSv = settingValue2;
            this.mBodySv = settingValue3;
            EditText editText = this.mFileNameEt;
            if (editText != null) {
                editText.setText(settingValue);
            }
            EditText editText2 = this.mSubjectEt;
            if (editText2 != null) {
                editText2.setText(settingValue2);
            }
            EditText editText3 = this.mBodyEt;
            if (editText3 != null) {
                editText3.setText(settingValue3);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(3, this, "onResume");
    }

    @Override // cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment, androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // Views are dropped with the view hierarchy, and the starting values are cleared with
        // them; both are set again on the next onActivityCreated.
        this.mSubjectEt = null;
        this.mFileNameEt = null;
        this.mBodyEt = null;
        this.mSettingButton = null;
        this.mBodySv = null;
        this.mFileNameSv = null;
        this.mSubjectSv = null;
    }

    @Override // cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment
    public final boolean onBackKey() {
        super.onBackKey();
        // A back press or click is already being handled, so the key is consumed without any
        // action.
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        try {
            readInputs();
            // For example, if the file name was loaded as "scan", the field still reads "scan" and
            // the subject and body are untouched, all three pairs are equal and the previous
            // screen opens without a prompt.
            if (Objects.equals(this.mFileNameSv, this.mFileName) && Objects.equals(this.mSubjectSv, this.mSubject) && Objects.equals(this.mBodySv, this.mBody)) {
                // submitSettings releases the flag itself before this early return.
                submitSettings();
                return true;
            }
            FragmentManager activityFragmentManager = getActivityFragmentManager();
            // The tag lookup keeps a second discard dialog from stacking when back is pressed
            // again after the flag is released below.
            if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("APPOLON_SEND_DISCORD_SETTING_TAG") == null) {
                ConfigDialog.newWithTitles(new DiscardDialogCallback(), null, getString(R.string.IDMS_DISCARD_CHANGED_SETTING), getString(R.string.IDMS_OPT_CANCEL), getString(R.string.IDMS_OPT_DISCARD), 0, true, false).show(activityFragmentManager, "APPOLON_SEND_DISCORD_SETTING_TAG");
            }
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        // Reached after the dialog is shown or after an exception, so further back presses are
        // accepted while the discard dialog is open.
        mClickedFlg = false;
        return true;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        super.onClick(view);
        // Null views and clicks during a running action are ignored. The keyboard is hidden first
        // so the next screen opens without it.
        if (view != null && !mClickedFlg) {
            hideKeyboard(this.mSubjectEt);
            hideKeyboard(this.mFileNameEt);
            hideKeyboard(this.mBodyEt);
            mClickedFlg = true;
            int id = view.getId();
            if (id != R.id.setting_button) {
                mClickedFlg = false;
                return;
            }
            try {
                readInputs();
                // When a check fails, the method returns with the flag still set;
                // ErrorDialogCallback releases it once the error dialog is dismissed.
                if (validateInputs()) {
                    ScanSettings3 scanSettings3 = this.mSendJobSetting;
                    if (scanSettings3 != null) {
                        // The validated text goes into the settings object before that object is
                        // put in the map, so the previous screen receives the edited values.
                        scanSettings3.fileName = this.mFileName;
                        scanSettings3.mailSubject = this.mSubject;
                        scanSettings3.mailBody = this.mBody;
                        HashMap hashMap = new HashMap();
                        hashMap.put("Contoller", this.mController);
                        hashMap.put("SendJobSetting", this.mSendJobSetting);
                        for (int i = 0; i < 10; i++) {
                            SendJob[] sendJobArr = this.mMSendJobArray;
                            if (sendJobArr != null && sendJobArr[i] != null) {
                                hashMap.put("SendJoblistPrefix" + i, this.mMSendJobArray[i]);
                            }
                        }
                        // The screen this one came from is opened again with the updated arguments.
                        // From any other screen nothing navigates, but the flag is still released.
                        ScreenRouter.ScreenType screenId = ScreenRouter.instance.previousScreen;
                        if (screenId == ScreenRouter.ScreenType.APPOLON008_SEND_SETTING) {
                            ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, hashMap);
                        } else if (screenId == ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB) {
                            ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB, hashMap);
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                CNMLACmnLog.outObjectError(this, "onClick", e.getMessage());
            }
            mClickedFlg = false;
        }
    }

    /**
     * Only releases the fragment's flag when the error dialog closes, which ends the wait that
     * began in onClick after validation failed.
     */
    public final class ErrorDialogCallback extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override // app.dialog.ConfirmDialog.ResultListener
        public final void onDismissed(int i, String str) {
            SendSettingFragment2.resetClickedFlagOnError(SendSettingFragment2.this);
        }

        @Override // app.dialog.callback.BaseDialogFragment
        public final void onShown(String str, AlertDialog alertDialog) {
        }
    }

    /**
     * The tag lookup allows at most one error dialog at a time; at the call sites the second
     * string is the button label.
     */
    public final void showErrorDialog(@Nullable String str, @Nullable String str2) {
        FragmentManager activityFragmentManager = getActivityFragmentManager();
        if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("APPOLON_SEND_SENDDATA_ERROR_TAG") == null) {
            ConfirmDialog newWithMessages = ConfirmDialog.newWithMessages(new ErrorDialogCallback(), str, str2, null);
            newWithMessages.show(activityFragmentManager, "APPOLON_SEND_SENDDATA_ERROR_TAG");
        }
    }

    /**
     * Rebuilds the same arguments as onClick but copies nothing into the settings, so the previous
     * screen gets the values from before any edits. It is used when nothing changed and when the
     * discard dialog returns 1, and it always releases the flag at the end.
     */
    public final void submitSettings() {
        hideKeyboard(this.mSubjectEt);
        hideKeyboard(this.mFileNameEt);
        hideKeyboard(this.mBodyEt);
        try {
            HashMap hashMap = new HashMap();
            hashMap.put("Contoller", this.mController);
            hashMap.put("SendJobSetting", this.mSendJobSetting);
            for (int i = 0; i < 10; i++) {
                SendJob[] sendJobArr = this.mMSendJobArray;
                if (!(sendJobArr == null || sendJobArr[i] == null)) {
                    hashMap.put("SendJoblistPrefix" + i, this.mMSendJobArray[i]);
                }
            }
            // Only two previous screens are routed back to; from any other screen the method just
            // releases the flag.
            ScreenRouter.ScreenType screenId = ScreenRouter.instance.previousScreen;
            if (screenId == ScreenRouter.ScreenType.APPOLON008_SEND_SETTING) {
                ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON008_SEND_SETTING, hashMap);
            } else if (screenId == ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB) {
                ScreenRouter.instance.navigate(getActivity(), ScreenRouter.ScreenType.APPOLON011_SEND_SETTING_ADD_JOB, hashMap);
            }
        } catch (Exception e) {
            CNMLACmnLog.outObjectError(this, "onBackKey", e.getMessage());
        }
        mClickedFlg = false;
    }

    /**
     * Limits are checked in the order subject, file name, body, and only the first failure is
     * reported. For example, a 41-character subject exceeds 40, so the subject message is
     * formatted with 40 and false is returned, even if the body is also too long. Null fields
     * pass.
     */
    public final boolean validateInputs() {
        String str = this.mSubject;
        if (str != null && 40 < str.length()) {
            showErrorDialog(String.format(getString(R.string.IDMS_SHORTEN_LENGTH_SUBJECT), String.valueOf(40)), getString(R.string.IDMS_POPUP_OK));
            return false;
        }
        String str2 = this.mFileName;
        if (str2 != null && 24 < str2.length()) {
            showErrorDialog(String.format(getString(R.string.IDMS_SHORTEN_LENGTH_NAME), String.valueOf(24)), getString(R.string.IDMS_POPUP_OK));
            return false;
        }
        String str3 = this.mBody;
        if (str3 != null && 140 < str3.length()) {
            showErrorDialog(String.format(getString(R.string.provide_address_fragment_message_395), String.valueOf(140)), getString(R.string.IDMS_POPUP_OK));
            return false;
        }
        return true;
    }

    /**
     * All three fields are reset to empty strings first, so each call reflects only the current
     * text; a missing view or an empty text leaves the empty string in place.
     */
    public final void readInputs() {
        String str;
        String str2;
        this.mSubject = "";
        this.mFileName = "";
        this.mBody = "";
        EditText editText = this.mSubjectEt;
        EditText editText2 = this.mFileNameEt;
        EditText editText3 = this.mBodyEt;
        String str3 = "";
        if (editText == null || editText.getText() == null) {
            str = "";
        } else {
            str = editText.getText().toString();
        }
        if (editText2 == null || editText2.getText() == null) {
            str2 = "";
        } else {
            str2 = editText2.getText().toString();
        }
        if (!(editText3 == null || editText3.getText() == null)) {
            str3 = editText3.getText().toString();
        }
        if (!CNMLJCmnUtil.isEmpty(str)) {
            this.mSubject = str;
        }
        if (!CNMLJCmnUtil.isEmpty(str2)) {
            this.mFileName = str2;
        }
        if (!CNMLJCmnUtil.isEmpty(str3)) {
            this.mBody = str3;
        }
    }

    /**
     * A result of 1 leads to submitSettings, which returns without the edits; any other result
     * only releases the flag and keeps this screen open.
     */
    public final class DiscardDialogCallback extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Override // app.dialog.ConfigDialog.ResultListener
        public final void onDismissed(int i, String str) {
            SendSettingFragment2 fragment = SendSettingFragment2.this;
            if (i != 1) {
                SendSettingFragment2.resetClickedFlagOnCancel(fragment);
            } else {
                fragment.submitSettings();
            }
        }

        @Override // app.dialog.callback.BaseDialogFragment
        public final void onShown(String str, AlertDialog alertDialog) {
        }
    }

    /**
     * Uses the application context, so it works even when the fragment has no activity; a null
     * field, as before binding or after onDestroyView, is skipped.
     */
    public static void hideKeyboard(@Nullable EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) MyApplication.getAppContext().getSystemService("input_method");
        if (editText != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }
    }

    /**
     * Called from ErrorDialogCallback, which reaches the fragment through its outer instance.
     */
    public static void resetClickedFlagOnError(SendSettingFragment2 fragment) {
        fragment.mClickedFlg = false;
    }

    /**
     * Called from DiscardDialogCallback for any result other than 1.
     */
    public static void resetClickedFlagOnCancel(SendSettingFragment2 fragment) {
        fragment.mClickedFlg = false;
    }
}
