/*
 * Lets the user edit login details for a device: a user name, password, domain name, guest-login
 * flag and two option flags. A tap opens a custom dialog, and UserInfoDialogListener fills the
 * dialog from the preference's value and userInfoSettings. It then takes over the OK button so
 * that one handler reads the inputs, records analytics, closes the dialog and writes the results
 * back. The user name lives in the inherited value field, while the other five inputs are stored
 * in userInfoSettings as text, with flags held as "1" or "0". Saving also resets the default
 * device's login state and cookies when that device is a CanonDevice, so the next request has to
 * log in again.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.net.CookieHandler;
import java.net.CookieManager;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import lifecycle.ActivityTracker;
import analytics.AnalyticsLogger;
import j8.AppContextHolder;
import app.lantedor.CanonDevice;
import login.LoginState;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import dialoglistener.BaseDialogListener;
import store.SettingStore;

/**
 * User information preference.
 */
public class CNDEUserInfoPreference extends CNDECustomPreference {
    /** User information dialog.*/
    @Nullable
    public CNDECustomDialog userInfoDialog = null;
    /** Dialog.*/
    @Nullable
    public AlertDialog dialog = null;
    /** Various settings.*/
    @NonNull
    public SettingStore userInfoSettings = new SettingStore();

    /**
     * Constructor.
     *
     * @param context      Context.
     * @param attrs        Attributes.
     * @param defStyleAttr Style attribute.
     */
    public CNDEUserInfoPreference(@NonNull Context context,
                                  @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public CNDEUserInfoPreference(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public CNDEUserInfoPreference(@NonNull Context context) {
        super(context);
    }

    /**
     * This method is called when the preference is clicked.
     */
    @Override
    public void onClick() {
        // The tag lookup stops repeated taps from stacking a second dialog while one is still
        // attached to the fragment manager; if no fragment manager is available, no dialog is
        // shown.
        FragmentManager gFM = ActivityTracker.INSTANCE.getFragmentManager();
        if (gFM != null && gFM.findFragmentByTag("SET008_USER_INFO_TAG") == null) {
            // The dialog gets the user-info layout with OK and Cancel buttons and no message (0).
            // The listener created here receives both the show and dismiss callbacks.
            this.userInfoDialog = CNDECustomDialog.newInstanceById(
                    new UserInfoDialogListener(),
                    R.string.gl_UserInfoSetting,
                    0,
                    R.string.gl_Ok,
                    R.string.gl_Cancel,
                    R.layout.set008_userinfo_dialog, true);
            this.userInfoDialog.addFragmentAllowingStateLoss(gFM, "SET008_USER_INFO_TAG");
        }
        // The parent's click handling runs whether or not a dialog was opened.
        super.onClick();
    }

    /**
     * Listener that holds the dialog's behaviour. Its callbacks and the two member objects all
     * work through the outer preference's dialog, userInfoDialog, value and userInfoSettings
     * fields.
     */
    public class UserInfoDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
        @Override
        public void onDialogShown(@Nullable String tag, @Nullable AlertDialog gDialog) {
            // The reference is stored before the null check, so a null dialog also clears it, and
            // the OK handler will then read no input.
            CNDEUserInfoPreference.this.dialog = gDialog;
            if (gDialog == null) {
                return;
            }
            final EditText username = (EditText) gDialog.findViewById(R.id.set008_edit_username);
            username.setText(CNDEUserInfoPreference.this.value);
            final EditText password = (EditText) gDialog.findViewById(R.id.set008_edit_password);
            password.setText(CNDEUserInfoPreference.this.userInfoSettings.getValue("UserInfoPassword"));
            final EditText domainname = (EditText) gDialog.findViewById(R.id.set008_edit_domainname);
            domainname.setText(CNDEUserInfoPreference.this.userInfoSettings.getValue("UserInfoDomainName"));
            CheckBox CB_login = (CheckBox) gDialog.findViewById(R.id.set008_userInfoNameUsedWhenPrinting_checkBox);
            CheckBox CB_domain = (CheckBox) gDialog.findViewById(R.id.set008_userInfoUseDomainNameWhenLogin_checkBox);
            // A flag is checked only for the exact text "1"; any other stored value, including a
            // missing one, leaves it unchecked.
            CB_login.setChecked("1".equals(CNDEUserInfoPreference.this.userInfoSettings.getValue("UserInfoNameUsedWhenPrinting")));
            CB_domain.setChecked("1".equals(CNDEUserInfoPreference.this.userInfoSettings.getValue("UserInfoUseDomainNameWhenLogin")));

            final LinearLayout foldingArea = (LinearLayout) gDialog.findViewById(R.id.set008_linear_foldingArea);
            // Guest-login checkbox. While it is checked, the user name, password and domain inputs
            // in foldingArea are hidden.
            final CheckBox  LinearLayout = (CheckBox) gDialog.findViewById(R.id.set008_userInfoGuestLogin_checkBox);
            LinearLayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    InputMethodManager imm;

                    // Example: when guest login is turned on, isChecked is true, so the area
                    // becomes GONE; turning it off makes the area VISIBLE again.
                    int languagesInfoVisibility = isChecked ? View.GONE : View.VISIBLE;
                    // Hide the keyboard when the input area gets folded.
                    if (isChecked) {
                        // The keyboard is dismissed for each of the three input windows before the
                        // area disappears, so it does not stay open over hidden fields.
                        imm = (InputMethodManager) AppContextHolder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if ((username != null) && (password != null) && (domainname != null)) {
                            imm.hideSoftInputFromWindow(username.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            imm.hideSoftInputFromWindow(password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            imm.hideSoftInputFromWindow(domainname.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    if (foldingArea != null) {
                        foldingArea.setVisibility(languagesInfoVisibility);
                    }

                }
            });
            // The stored state is applied after the listener is attached. That way a change from
            // the layout's initial state also folds or unfolds the input area.
            LinearLayout.setChecked("1".equals(CNDEUserInfoPreference.this.userInfoSettings.getValue("UserInfoGuestLogin")));

            // Text selected.
            username.selectAll();
            // The positive button gets okClickListener instead of the dialog's default handling,
            // so saving and closing both happen in that one handler.
            Button ok = gDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Replacing the positive button's click listener stops the dialog from closing by
            // itself. okClickListener sets buttonResult to 1 and dismisses it.
            ok.setOnClickListener(this.okClickListener);
            // The user name field is focused half a second after showing, on the main thread,
            // through focusUsernameTask.
            new Handler(Looper.getMainLooper()).postDelayed(this.focusUsernameTask, 500L);
        }
        /**
         * Called when the dialog is closed.
         */
        @Override
        public void onDialogDismissed(@Nullable String tag, int gResult) {
            // Only this dialog's tag is handled. gResult is not checked, so the change listener is
            // also called after Cancel, with whatever value holds at that point.
            if ("SET008_USER_INFO_TAG".equals(tag)) {
                // A null value, for example when OK ran without a dialog, is turned into an empty
                // string before it is reported.
                if (CNDEUserInfoPreference.this.value == null) {
                    CNDEUserInfoPreference.this.value = "";
                }
                CNDEUserInfoPreference.this.callChangeListener(CNDEUserInfoPreference.this.value);
            }
        }
        /**
         * Post delayed function. Focus username.
         */
        public final Runnable focusUsernameTask = new Runnable() {
            @Override
            public void run() {
                // Reads the dialog field at run time, so it acts on whichever dialog is current
                // when the delay ends.
                CNDEUserInfoPreference.this.focusEditText(
                        CNDEUserInfoPreference.this.dialog, R.id.set008_edit_username);
            }
        };
        /**
         * Click listener function for the OK button.
         */
        public View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(@Nullable View v) {
                // Dialog.
                AlertDialog gDialog = CNDEUserInfoPreference.this.dialog;
                // All six results stay null when there is no dialog, and the settings are then
                // left unchanged.
                String  guestLogin = null;
                String  username = null;
                String  password = null;
                String  domainname = null;
                String  nameUsedWhenPrinting = null;
                String  useDomainNameWhenLogin = null;
                if (gDialog != null) {
                    // Check if the login is guest login
                    CheckBox checkBox = (CheckBox) gDialog.findViewById(
                            R.id.set008_userInfoGuestLogin_checkBox);
                    // Checkbox states are turned into "1" or "0", the same encoding onDialogShown
                    // reads back.
                    guestLogin = checkBox.isChecked() ? "1" : "0";
                    // User name.
                    EditText username_Edit = (EditText) gDialog.findViewById(R.id.set008_edit_username);
                    username = username_Edit.getText().toString();
                    // Password.
                    EditText password_Edit = (EditText) gDialog.findViewById(R.id.set008_edit_password);
                    password = password_Edit.getText().toString();
                    // DomainName.
                    EditText domainName_Edit = (EditText) gDialog.findViewById(R.id.set008_edit_domainname);
                    domainname = domainName_Edit.getText().toString();
                    // User name check box.
                    CheckBox checkBox2 = (CheckBox) gDialog.findViewById(
                            R.id.set008_userInfoNameUsedWhenPrinting_checkBox);
                    nameUsedWhenPrinting = checkBox2.isChecked() ? "1" : "0";
                    // Domain name check box.
                    CheckBox checkBox3 = (CheckBox) gDialog.findViewById(
                            R.id.set008_userInfoUseDomainNameWhenLogin_checkBox);
                    useDomainNameWhenLogin = checkBox3.isChecked() ? "1" : "0";

                    // Record events for an entered user name and domain name when not a guest login.
                    if("0".equals(guestLogin)) {
                        if (!CNMLJCmnUtil.isEmpty(username)) {
                            AnalyticsLogger.countUp(116);
                            AnalyticsLogger.save();
                        }
                        if (!CNMLJCmnUtil.isEmpty(domainname)) {
                            AnalyticsLogger.countUp(117);
                            AnalyticsLogger.save();
                        }
                    }
                }
                // Close the dialog.
                if (CNDEUserInfoPreference.this.userInfoDialog != null) {
                    // buttonResult is set to 1 before dismissing so that the dismissal is reported
                    // as an OK result.
                    CNDEUserInfoPreference.this.userInfoDialog.buttonResult = 1;
                    Dialog dialog = CNDEUserInfoPreference.this.userInfoDialog.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                // Register the text.
                CNDEUserInfoPreference.this.value = username;
                // All six values are non-null only when they were read from a dialog. The guest
                // flag, password, domain and both option flags are stored together or not at all.
                if ((guestLogin != null) && (username != null) && (password != null) && (domainname != null) &&
                    (nameUsedWhenPrinting) != null && (useDomainNameWhenLogin != null)) {
                    // Store the value.
                    CNDEUserInfoPreference.this.userInfoSettings.putValue("UserInfoGuestLogin", guestLogin);
                    CNDEUserInfoPreference.this.userInfoSettings.putValue("UserInfoPassword", password);
                    CNDEUserInfoPreference.this.userInfoSettings.putValue("UserInfoDomainName", domainname);
                    CNDEUserInfoPreference.this.userInfoSettings.putValue(
                            "UserInfoNameUsedWhenPrinting", nameUsedWhenPrinting);
                    CNDEUserInfoPreference.this.userInfoSettings.putValue(
                            "UserInfoUseDomainNameWhenLogin", useDomainNameWhenLogin);
                }
                // Only a CanonDevice default device is set to not logged in and gets a cookie reset. Cookies from
                // the earlier login are dropped so later requests do not carry them.
                CNMLDevice cnmlDevice = CNMLDeviceManager.getDefaultDevice();
                // Any other kind of default device, or none at all, keeps its login state and the
                // current cookies.
                if (cnmlDevice instanceof CanonDevice) {
                    ((CanonDevice) cnmlDevice).loginState = LoginState.NOT_LOGIN;
                    // Clear the cookie.
                    try {
                        // If the default handler is missing or is not a CookieManager, the
                        // exception is swallowed. A new empty CookieManager is installed in either
                        // case.
                        CookieManager manager = (CookieManager) CookieHandler.getDefault();
                        manager.getCookieStore().removeAll();
                    } catch (Exception e) {
                        //No Operation
                    }
                    CookieHandler.setDefault(new CookieManager());
                }
            }
        };
    }
}
