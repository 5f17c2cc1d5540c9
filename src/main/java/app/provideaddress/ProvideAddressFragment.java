/*
 * A fragment screen where the user types To and Cc addresses, a subject, a sender name and a memo,
 * and sends them to a printer device. onClick validates the form. In selected printer mode it
 * sends straight to the default device; otherwise it parks the request in
 * SessionState.pendingManager and moves to a QR screen, and onActivityCreated later restores the
 * request and sends to SessionState.activeDevice. A send runs startSending, then an optional
 * certificate check answered in onRequestFinished, then executeProvideAddress; login goes through
 * loginToPrinter and onLoginFinished, and onStatusChanged reports the result. The error,
 * validation and completion dialogs share SendResultListener, which dispatches on the dialog tag.
 * The inherited mClickedFlg blocks taps and the back key while a step is pending, and the
 * "provideAddress" block key is held from a validated send until the flow ends.
 */
package app.provideaddress;

import app.eula.EulaInspectorHelper;

import settings.PrefStore;

import settings.UserInfo;

import app.di2.SettingsComponent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import wifisetup.DeviceStore;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.plist.CNMLPListLoader;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.printer.ui.UiUtils;

import app.lantedor.CanonDevice;

import print.ui.DialogUtils;
import util.ViewUtil;

import app.blocking.BlockKeyManager;

import app.network.SessionState;

import app.settings.SettingsIntents;

import app.plist.PListItemHolderB;

import app.printer2.PrinterRegistrar;

import device.session.RemotePrinter;

import login.LoginState;

import service.ServiceHolder;

import auth.AuthStatus;

import l7.ScreenRouter;

import app.dialog.ConfirmDialog;

import app.dialog.ConfigDialog;

import app.dialog.ProgressDialogFragment;

import app.dialogbase.BaseDialogFragment;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment;

import app.analytics.AnalyticsLogger;

import app.printer4.PrintHelper;

import app.print3.FeatureKey;

import app.printer.discovery2.PrinterDeviceInfo;

import wifisetup.WifiNetworkHelper;

import wifisetup.WifiUtil;

import request.ProvideAddressRequest;

public class ProvideAddressFragment extends BaseFragment implements View.OnClickListener, RemotePrinter.PrinterListener {
    /**
     * Device the current send targets, set in onActivityCreated or onClick. It is cleared together
     * with its listener in the common cleanup of SendResultListener.onDismissed and in
     * onDestroyView, so a callback that arrives later sees null.
     */
    @Nullable
    public CanonDevice connectedDevice;
    @Nullable
    public TextView deviceNameView;
    @Nullable
    public TextView deviceInfoView;
    @Nullable
    public EditText addressEdit;
    @Nullable
    public EditText secondAddressEdit;
    @Nullable
    public ImageView pickButton1;
    @Nullable
    public ImageView pickButton2;
    @Nullable
    public EditText subjectEdit;
    @Nullable
    public EditText nameEdit;
    @Nullable
    public EditText messageEdit;
    @Nullable
    public TextView sendButton;
    /**
     * Activity-level view looked up in onActivityCreated. It is made INVISIBLE (value 4) whenever
     * the progress dialog or a send-result dialog appears.
     */
    @Nullable
    public ViewGroup overlayView;
    /**
     * Bound to the main looper, so dialog and view work posted from device callbacks runs on the
     * UI thread, in the order it was posted.
     */
    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Snapshot of the form taken in onClick, or restored from SessionState.pendingManager. Each
     * value stays null when its field is empty, and executeProvideAddress copies these five values
     * onto the device.
     */
    @Nullable
    public String[] toAddresses = null;
    @Nullable
    public String[] ccAddresses = null;
    @Nullable
    public String subject = null;
    @Nullable
    public String senderName = null;
    @Nullable
    public String memo = null;
    /**
     * Set by onStatusChanged before the complete dialog appears. The COMPLETE_SEND dismissal
     * branch reads it to choose between registering the device and only clearing the click flag.
     */
    public boolean sendSucceeded = false;
    /**
     * Progress dialog created in startSending. dismissSendingDialog closes its underlying Dialog
     * when one exists.
     */
    @Nullable
    public ProgressDialogFragment sendingDialog = null;
    /**
     * True when the device's last connection type is "Direct". It turns on the Wi-Fi restore step
     * and the end-of-Wi-Fi-connection dialogs. onClick clears it before each validated send, and a
     * successful restore clears it too.
     */
    public boolean directConnection = false;
    /**
     * Remote access password for NCAP platforms. It is taken from the device or its registered
     * copy in startSending, or typed into the password dialog. While it is null, loginToPrinter
     * asks for it instead of logging in.
     */
    @Nullable
    public String password = null;

    /**
     * Inverse of splitAddresses for refilling an edit field. A null array gives "", and an empty
     * array also gives "" because the loop never runs.
     */
    public static String joinAddresses(@Nullable String[] addresses) {
        String result = "";
        if (addresses != null) {
            String value = "";
            for (String address : addresses) {
                value = EulaInspectorHelper.joinThree(value, ",", address);
            }
            // Only one leading comma is removed, and only when the accumulated text starts with
            // one; commas elsewhere are kept as produced by joinThree.
            result = (!"".equals(value) && value.startsWith(",")) ? value.substring(1, value.length()) : value;
        }
        return result;
    }

    public static void hideKeyboard(@Nullable EditText text) {
        InputMethodManager imm = (InputMethodManager) MyApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (text != null && imm != null) {
            imm.hideSoftInputFromWindow(text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Splits on commas and drops empty pieces, without trimming spaces. For example "a@x,,b@y,"
     * gives ["a@x","b@y"], "a@x, b@y" gives ["a@x"," b@y"], and ",," or null gives null rather
     * than an empty array.
     */
    @Nullable
    public static String[] splitAddresses(@Nullable String value) {
        String[] addresses;
        if (null == value) {
            return null;
        }
        String[] split = value.split(",");
        ArrayList<String> arrayList = new ArrayList<>();
        for (String str : split) {
            if (str.length() > 0) {
                arrayList.add(str);
            }
        }
        if (arrayList.size() > 0) {
            addresses = arrayList.toArray(new String[0]);
        } else {
            addresses = null;
        }
        return addresses;
    }

    /**
     * Used for contact-picker results. A null field or an empty address changes nothing. When the
     * field already holds text, the text from PairConcat.concat with "," comes before the new
     * address; an empty field gets the address alone.
     */
    public static void appendAddress(@Nullable EditText editText, @Nullable String newAddress) {
        if (null == editText || CNMLJCmnUtil.isEmpty(newAddress)) {
            return;
        }
        String str = editText.getText().toString();
        if (!CNMLJCmnUtil.isEmpty(str)) {
            str = androidx.compose.runtime.changelist.PairConcat.concat(str, ",");
        }
        editText.setText(str + newAddress);
    }

    /**
     * Ends a flow that stopped early. For a direct connection outside selected printer mode it
     * first shows the not-close end-of-Wi-Fi dialog. It then posts a ReferenceRunnable, drops the
     * "provideAddress" block key and clears mClickedFlg so the form takes input again.
     */
    public final void finishProvideAddress() {
        if (directConnection && !DialogUtils.isSelectedPrinterMode()) {
            showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG");
        }
        this.mainHandler.post(new ReferenceRunnable(this));
        BlockKeyManager.removeBlockKey("provideAddress");
        this.mClickedFlg = false;
    }

    /**
     * Certificate-check result, delivered because startSending sets this fragment as the device
     * listener. On the main thread: 0 goes on to executeProvideAddress, 34484992 opens the
     * certificate confirmation dialog, and any other code is shown through
     * showSendError(35008897), which uses the general error tag. Nothing happens when
     * connectedDevice has already been cleared.
     */
    @Override // RemotePrinter.PrinterListener
    public final void onRequestFinished(@NonNull final RemotePrinter printer, final int resultCode) {
        CNMLACmnLog.outObjectMethod(3, this, "expansionPrinterCheckCertificateFinishNotify", "resultCode = " + resultCode);
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ProvideAddressFragment provideAddressFragment = ProvideAddressFragment.this;
                CanonDevice canonDevice = provideAddressFragment.connectedDevice;
                if (canonDevice != null) {
                    int i = resultCode;
                    if (i == 0) {
                        provideAddressFragment.executeProvideAddress(canonDevice);
                    } else if (i != 34484992) {
                        provideAddressFragment.showSendError(35008897);
                    } else {
                        FragmentManager activityFragmentManager = provideAddressFragment.getActivityFragmentManager();
                        // The tag lookup keeps a repeated result from stacking a second
                        // certificate dialog.
                        if (activityFragmentManager != null && activityFragmentManager.findFragmentByTag("PROVIDE_ADDRESS_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG") == null) {
                            CertificateDialogListener certificateDialogListener = new CertificateDialogListener();
                            ConfigDialog.newWithTitleIds(certificateDialogListener, 0, 2131886897, 2131886493, 2131886506, 2131493024, true).showDialog(activityFragmentManager, "PROVIDE_ADDRESS_PRINT_RELEASE_DIALOG_SKIP_CHECK_CERTIFICATE_TAG");
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted rather than run directly, so it can be called from device callbacks and runs after
     * any dialog work queued before it on the same handler. It does nothing until startSending has
     * created sendingDialog.
     */
    public final void dismissSendingDialog() {
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                DialogFragment dialogFragment = ProvideAddressFragment.this.sendingDialog;
                if (dialogFragment != null) {
                    Dialog dialog = dialogFragment.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Listener for the sending progress dialog. Showing it hides the overlay, and dismiss or
     * cancel is ignored, because closing goes through dismissSendingDialog.
     */
    public final class SendingDialogListener extends BaseDialogFragment implements ProgressDialogFragment.ProgressListener {
        @Override // ProgressDialogFragment.ProgressListener
        public final void onDialogShown(String str, AlertDialog alertDialog) {
            ViewGroup viewGroup = ProvideAddressFragment.this.overlayView;
            if (viewGroup != null) {
                viewGroup.setVisibility(4);
            }
        }

        @Override // ProgressDialogFragment.ProgressListener
        public final void onDialogDismissed(int i, String str) {
        }

        @Override // ProgressDialogFragment.ProgressListener
        public final void onDialogCancelled(String str) {
        }
    }

    /**
     * Listener for the remote access password dialog opened by showRemoteAccessPasswordDialog. It
     * keeps the dialog's EditText so the typed password can be read when the dialog closes.
     */
    public final class PasswordDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        public EditText passwordEdit;

        @Override // ConfigDialog.ResultListener
        public final void onShown(String str, AlertDialog alertDialog) {
            if (str != null && alertDialog != null) {
                // -1 is DialogInterface.BUTTON_POSITIVE. The button starts disabled and
                // PasswordTextWatcher enables it once the field holds text, so an empty password
                // cannot be confirmed.
                Button button = alertDialog.getButton(-1);
                if (button != null) {
                    button.setEnabled(false);
                }
                this.passwordEdit = (EditText) alertDialog.findViewById(2131297690);
                EditText editText = this.passwordEdit;
                if (editText != null) {
                    editText.addTextChangedListener(new PasswordTextWatcher(button));
                }
            }
        }

        @Override // ConfigDialog.ResultListener
        public final void onDismissed(int i, String str) {
            // Result 1 stores the typed password and retries loginToPrinter, which now has a
            // non-null password. Result 2 goes to showSendError(2), which only finishes the flow.
            // Any other result closes the progress dialog and finishes the flow.
            if (i == 1) {
                EditText editText = this.passwordEdit;
                if (editText != null) {
                    ProvideAddressFragment.this.password = editText.getText().toString();
                }
                ProvideAddressFragment provideAddressFragment = ProvideAddressFragment.this;
                provideAddressFragment.loginToPrinter(provideAddressFragment.connectedDevice);
            } else if (i != 2) {
                ProvideAddressFragment.this.dismissSendingDialog();
                ProvideAddressFragment.this.finishProvideAddress();
            } else {
                ProvideAddressFragment.this.showSendError(2);
            }
        }
    }

    /**
     * Login result for loginToPrinter. This callback is not posted to mainHandler, and it
     * continues the send on success.
     */
    @Override // RemotePrinter.PrinterListener
    public final void onLoginFinished(@NonNull final RemotePrinter printer, @NonNull final AuthStatus authStatus, final int resultCode) {
        // Code 2 ends the attempt quietly. Only the click flag is cleared: no dialog is shown and
        // the block key is not released here.
        if (2 == resultCode) {
            mClickedFlg = false;
            return;
        }
        switch (authStatus.ordinal()) {
            case 0: {
                CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "RLSログイン成功");
                executeProvideAddress(connectedDevice);
                break;
            }
            case 1: {
                CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "RLSログイン失敗");
                // NCAP printers: ask for the remote access password again
                if (null != connectedDevice && connectedDevice.isNcapPlatform()) {
                    CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "");
                    final FragmentManager fragmentManager = getActivityFragmentManager();
                    // When the password-error dialog is already showing, the break is skipped and
                    // control falls through to showSendError(35008899), which shows the login
                    // error dialog.
                    if (null != fragmentManager && null == fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_ERROR_TAG")) {
                        final ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(new PasswordErrorDialogListener(), 2131887040, 2131886612, 0, true);
                        dialog.showDialog(fragmentManager, "PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_ERROR_TAG");
                        break;
                    }
                }
                showSendError(35008899);
                break;
            }
            default: {
                // Any other auth status shows the login error dialog through code 35008898.
                CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterLoginFinishNotify", "その他エラー（ " + authStatus + "");
                showSendError(35008898);
            }
        }
    }

    /**
     * Result of the address send started by executeProvideAddress.
     */
    @Override // RemotePrinter.PrinterListener
    public final void onStatusChanged(@NonNull RemotePrinter printer, final int resultCode) {
        CNMLACmnLog.outObjectInfo(2, this, "expansionPrinterProvideAddressFinishNotify", "resultCode=" + resultCode);
        this.sendSucceeded = false;
        // Codes 0 and 35008777 count as sent. 35008786 retries the login at once and returns
        // without posting anything. Every other code leaves sendSucceeded false.
        if (resultCode != 0) {
            switch (resultCode) {
                case 35008777:
                    this.sendSucceeded = true;
                    break;
                case 35008786:
                    loginToPrinter(this.connectedDevice);
                    return;
            }
        } else {
            this.sendSucceeded = true;
        }
        // Code 0 shows the complete dialog directly. Every non-zero code goes through
        // showSendError, which maps 35008777 to the max-address tag. Dismissing that dialog opens
        // the complete dialog, and because sendSucceeded is already true the success branch then
        // runs.
        this.mainHandler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                int i = resultCode;
                if (i == 0) {
                    // A direct connection is flagged here so the complete dialog's dismissal
                    // restores Wi-Fi.
                    if (ProvideAddressFragment.this.connectedDevice != null && "Direct".equals(ProvideAddressFragment.this.connectedDevice.getLastConnectedType())) {
                        ProvideAddressFragment.this.directConnection = true;
                    }
                    ProvideAddressFragment.this.dismissSendingDialog();
                    ProvideAddressFragment.this.showCompleteDialog();
                    RemotePrinter remotePrinter = ProvideAddressFragment.this.connectedDevice;
                    if (remotePrinter != null) {
                        // After a successful send the device is marked NOT_LOGIN, just as
                        // showSendError does after failures.
                        remotePrinter.loginStatus = LoginState.NOT_LOGIN;
                    }
                } else {
                    ProvideAddressFragment.this.showSendError(i);
                }
            }
        });
    }

    /**
     * Any dismissal of the wrong-password notice reopens the password dialog, so the user can
     * retry until the password dialog itself is cancelled.
     */
    public final class PasswordErrorDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override // ConfirmDialog.ResultListener
        public final void onShown(String str, AlertDialog alertDialog) {
        }

        @Override // ConfirmDialog.ResultListener
        public final void onDismissed(int i, String str) {
            ProvideAddressFragment.this.showRemoteAccessPasswordDialog();
        }
    }

    /**
     * Listener for the certificate confirmation dialog opened in onRequestFinished. Its checkbox
     * decides whether self-signed certificates are allowed for the device.
     */
    public final class CertificateDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        @Nullable
        public CheckBox checkBox;

        @Override // ConfigDialog.ResultListener
        public final void onShown(String str, AlertDialog alertDialog) {
            this.checkBox = (CheckBox) alertDialog.findViewById(2131296718);
        }

        @Override // ConfigDialog.ResultListener
        public final void onDismissed(int i, String str) {
            // Result 1 records the checkbox choice, marks the certificate as confirmed and sends.
            // Result 2 finishes through showSendError(2). Any other result closes the progress
            // dialog and finishes the flow.
            if (i == 1) {
                if (!(ProvideAddressFragment.this.connectedDevice == null || this.checkBox == null)) {
                    ProvideAddressFragment.this.connectedDevice.setAllowsSelfSignedCertificate(this.checkBox.isChecked());
                    ProvideAddressFragment.this.connectedDevice.setConfirmedSelfSignedCertificate(true);
                    if (DialogUtils.isSelectedPrinterMode()) {
                        // The choice is written through CNMLDeviceManager.savePreference only in
                        // selected printer mode, where the device comes from the device manager's
                        // default.
                        CNMLDeviceManager.savePreference();
                    }
                }
                // Also runs when connectedDevice is null; executeProvideAddress then does nothing
                // and returns 0.
                ProvideAddressFragment.this.executeProvideAddress(ProvideAddressFragment.this.connectedDevice);
            } else if (i != 2) {
                ProvideAddressFragment.this.dismissSendingDialog();
                ProvideAddressFragment.this.finishProvideAddress();
            } else {
                ProvideAddressFragment.this.showSendError(2);
            }
        }
    }

    /**
     * Shared listener for every dialog shown by showErrorDialog, showValidationError and
     * showCompleteDialog. onDismissed dispatches on the dialog tag, and all branches except the
     * max-address one fall through to the common cleanup at the end.
     */
    public final class SendResultListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override // ConfirmDialog.ResultListener
        public final void onShown(String str, AlertDialog alertDialog) {
            ViewGroup viewGroup = ProvideAddressFragment.this.overlayView;
            if (viewGroup != null) {
                viewGroup.setVisibility(4);
            }
            // Posted on every show, whatever the tag.
            ProvideAddressFragment.this.mainHandler.post(new ReferenceRunnable(ProvideAddressFragment.this));
        }

        @Override // ConfirmDialog.ResultListener
        public final void onDismissed(int i, String str) {
            // The error tags close the progress dialog and clear mClickedFlg so the form can be
            // used again. For a direct connection outside selected printer mode, the general,
            // login, address-book and login-info errors first show the not-close end-of-Wi-Fi
            // dialog instead. Dismissing that dialog then clears the flag.
            if (str.equals("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                ProvideAddressFragment.resetClickedFlagAfterDataError(ProvideAddressFragment.this);
            } else if (str.equals("PROVIDE_ADDRESS_GENERAL_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                if (ProvideAddressFragment.this.directConnection && !DialogUtils.isSelectedPrinterMode()) {
                    ProvideAddressFragment.this.showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG");
                } else {
                    ProvideAddressFragment.resetClickedFlagAfterGeneralError(ProvideAddressFragment.this);
                }
            } else if (str.equals("PROVIDE_ADDRESS_CONTROLLER_VERSION_CHECK_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                ProvideAddressFragment.resetClickedFlagAfterVersionError(ProvideAddressFragment.this);
            } else if (str.equals("PROVIDE_ADDRESS_LOGIN_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                if (ProvideAddressFragment.this.directConnection && !DialogUtils.isSelectedPrinterMode()) {
                    ProvideAddressFragment.this.showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG");
                } else {
                    ProvideAddressFragment.resetClickedFlagAfterLoginError(ProvideAddressFragment.this);
                }
            } else if (str.equals("PROVIDE_ADDRESS_FAIL_ADDRESS_BOOK_SEND_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                if (ProvideAddressFragment.this.directConnection && !DialogUtils.isSelectedPrinterMode()) {
                    ProvideAddressFragment.this.showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG");
                } else {
                    ProvideAddressFragment.resetClickedFlagAfterAddressBookError(ProvideAddressFragment.this);
                }
            } else if (str.equals("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_CLOSE_VIEW_TAG")) {
                // The close-view end-of-Wi-Fi dialog only appears after a successful send, so
                // dismissing it leaves the screen.
                ProvideAddressFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
            } else if (str.equals("PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG")) {
                ProvideAddressFragment.resetClickedFlagAfterNotCloseView(ProvideAddressFragment.this);
            } else if (str.equals("PROVIDE_ADDRESS_CANNOT_SEND_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                ProvideAddressFragment.resetClickedFlagAfterCannotSend(ProvideAddressFragment.this);
            } else if (str.equals("PROVIDE_ADDRESS_LOGIN_INFO_ERROR_TAG")) {
                ProvideAddressFragment.this.dismissSendingDialog();
                if (ProvideAddressFragment.this.directConnection && !DialogUtils.isSelectedPrinterMode()) {
                    ProvideAddressFragment.this.showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG");
                } else {
                    ProvideAddressFragment.resetClickedFlagAfterLoginInfoError(ProvideAddressFragment.this);
                }
            } else if (str.equals("PROVIDE_ADDRESS_CONFIRM_ENTERED_TAG")) {
                // This is the unsaved-input prompt from onBackKey. Result 1 leaves the screen and
                // any other result keeps the form, clearing the flag that onBackKey set.
                if (i != 1) {
                    ProvideAddressFragment.resetClickedFlagAfterConfirm(ProvideAddressFragment.this);
                } else {
                    ProvideAddressFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
                }
            } else if (str.equals("PROVIDE_ADDRESS_COMPLETE_SEND_ADDRESS_MAX_ADDR_ERROR_TAG")) {
                // Returns before the common cleanup, so connectedDevice and the block key are
                // still there when the complete dialog it opens is dismissed.
                ProvideAddressFragment.this.showCompleteDialog();
                return;
            } else if (str.equals("PROVIDE_ADDRESS_COMPLETE_SEND_TAG")) {
                // Success path: it restores the phone's previous Wi-Fi when needed, registers the
                // device as the default, and leaves the screen. A failed send only clears the flag
                // and may show the not-close end-of-Wi-Fi dialog.
                if (ProvideAddressFragment.this.sendSucceeded) {
                    if (DialogUtils.isSelectedPrinterMode()) {
                        PrintHelper.printWithDefault(FeatureKey.APP_PROVIDE_ADDRESS_P);
                        PrintHelper.release();
                        AnalyticsLogger.logEvent("provide_address_success_selected_printer", null);
                    }
                    // NCAP printers and models listed in the plist keep the current Wi-Fi connection
                    boolean isStartWifiDevice = false;
                    // NCAP platforms, and models listed in the unsupported-NCA plist, keep the
                    // current Wi-Fi connection.
                    CanonDevice device = ProvideAddressFragment.this.connectedDevice;
                    if (device != null) {
                        String modelName = device.getModelName();
                        if (device.isNcapPlatform()) {
                            isStartWifiDevice = true;
                        } else {
                            // The plist is loaded from assets at most once and cached in
                            // PListItemHolderB.unsupportedNcaDevices. If it does not load as an
                            // ArrayItem, the field stays null and the load is tried again on the
                            // next success.
                            if (PListItemHolderB.unsupportedNcaDevices == null) {
                                CNMLPListLoader.Item item = CNMLPListLoader.loadFromAssets("driver/plist/ControllerVersionUnSupportNcaDeviceList.plist");
                                if (item instanceof CNMLPListLoader.ArrayItem) {
                                    PListItemHolderB.unsupportedNcaDevices = (CNMLPListLoader.ArrayItem) item;
                                }
                            }
                            CNMLPListLoader.ArrayItem unsupportedDevices = PListItemHolderB.unsupportedNcaDevices;
                            if (unsupportedDevices != null && modelName != null && unsupportedDevices.indexOf(modelName) >= 0) {
                                isStartWifiDevice = true;
                            }
                        }
                    }
                    // Selected printer mode never restores Wi-Fi. The restore listener is cleared
                    // before the restore starts.
                    if (!isStartWifiDevice && !DialogUtils.isSelectedPrinterMode()) {
                        // Restore the Wi-Fi network that was connected before switching to the printer
                        boolean restored = true;
                        DeviceStore deviceStore = DeviceStore.getInstance();
                        deviceStore.restoreListener = null;
                        // API 29 and later delegate to WifiNetworkHelper. Older versions compare
                        // SSIDs below.
                        if (Build.VERSION.SDK_INT >= 29) {
                            restored = WifiNetworkHelper.restoreNetwork(CNMLManager.getContext());
                        } else {
                            String connectedSsid;
                            if (WifiUtil.isWifiConnected()) {
                                connectedSsid = WifiUtil.getConnectedSsid();
                            } else {
                                connectedSsid = null;
                            }
                            String previousSsid = DeviceStore.ssidOf(deviceStore.previousNetwork);
                            String changedSsid = DeviceStore.ssidOf(deviceStore.changedNetwork);
                            // No changed SSID, or a connected SSID that differs from the changed
                            // one, means this flow did not switch networks. A connected SSID equal
                            // to the previous one means the phone is already back. All three cases
                            // leave restored false. For example, with previous A, changed B and
                            // connected B, it looks up A's configuration and reconnects to it.
                            if (changedSsid == null) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "");
                                restored = false;
                            } else if (!changedSsid.equals(connectedSsid)) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "false：接続中のSSIDと[変更後SSID]が異なる");
                                restored = false;
                            } else if (connectedSsid.equals(previousSsid)) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "接続中のSSIDと変更前SSIDが一致しているため終了（接続済み）");
                                restored = false;
                            } else {
                                WifiConfiguration configuration = DeviceStore.findConfiguration(deviceStore.previousNetwork);
                                if (configuration == null) {
                                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", android.support.v4.media.TripleConcat.concat("", connectedSsid, ""));
                                    WifiManager manager = WifiUtil.getWifiManager();
                                    // 3 is WifiManager.WIFI_STATE_ENABLED. When no saved
                                    // configuration exists for the previous network, Wi-Fi is
                                    // switched off, and restored stays true.
                                    if (manager != null && manager.getWifiState() == 3) {
                                        CNMLACmnLog.outStaticMethod(2, WifiUtil.class, "disableWiFi", "");
                                        manager.setWifiEnabled(false);
                                    }
                                } else {
                                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration", "接続先の変更 - " + connectedSsid + "" + previousSsid);
                                    // Connects with a 20000 ms timeout, with the DeviceStore
                                    // instance passed as the callback. restored becomes whatever
                                    // connect returns.
                                    restored = WifiUtil.getInstance().connect(MyApplication.getAppContext(), configuration, false, deviceStore, 20000L);
                                }
                            }
                        }
                        // A successful restore clears the "DirectConnectingDevice" preferences and
                        // directConnection, so the end-of-Wi-Fi dialog below is skipped.
                        if (restored) {
                            MyApplication.getAppContext().getSharedPreferences("DirectConnectingDevice", 0).edit().clear().commit();
                            ProvideAddressFragment.this.directConnection = false;
                        }
                    }
                    if (ProvideAddressFragment.this.connectedDevice != null) {
                        // The remote access password the user typed is kept on the NCAP device
                        // only when it is non-empty.
                        if (ProvideAddressFragment.this.connectedDevice.isNcapPlatform() && !CNMLJCmnUtil.isEmpty(ProvideAddressFragment.this.password)) {
                            ProvideAddressFragment.this.connectedDevice.setRemoteAccessPassword(ProvideAddressFragment.this.password);
                        }
                        SessionState.setDefault(ProvideAddressFragment.this.connectedDevice);
                        // The device is made the session default and registered. An existing
                        // PrinterDeviceInfo matched by MAC address is preferred over a new one
                        // built from the device.
                        PrinterDeviceInfo target = ProvideAddressFragment.this.getMatchedEPPrinter(ProvideAddressFragment.this.connectedDevice.getMacAddress());
                        if (target == null) {
                            target = new PrinterDeviceInfo(ProvideAddressFragment.this.connectedDevice);
                        }
                        PrinterRegistrar.register(target, false, SettingsComponent.create(MyApplication.getAppContext()).buildUseCase());

                        if (!DialogUtils.isSelectedPrinterMode()) {
                            PrintHelper.printWirelessDirect();
                        }
                        // directConnection is still true here only if the Wi-Fi restore was
                        // skipped or failed. The close-view dialog then tells the user, and its
                        // dismissal leaves the screen.
                        if (ProvideAddressFragment.this.directConnection && !DialogUtils.isSelectedPrinterMode()) {
                            ProvideAddressFragment.this.showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_CLOSE_VIEW_TAG");
                        } else {
                            ProvideAddressFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
                        }
                    } else {
                        ProvideAddressFragment.this.switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
                    }
                } else {
                    ProvideAddressFragment.resetClickedFlagAfterNoLogin(ProvideAddressFragment.this);
                    if (ProvideAddressFragment.this.directConnection && !DialogUtils.isSelectedPrinterMode()) {
                        ProvideAddressFragment.this.showErrorDialog(2131886934, 2131886612, 0, "PROVIDE_ADDRESS_END_WIFI_CONNECTION_ERROR_NOT_CLOSE_VIEW_TAG");
                    }
                }
            }
            // Common cleanup after every dismissal except the max-address branch: the block key is
            // released and the device's listener detached, so later device callbacks no longer
            // reach this fragment.
            BlockKeyManager.removeBlockKey("provideAddress");
            if (ProvideAddressFragment.this.connectedDevice != null) {
                ProvideAddressFragment.this.connectedDevice.listener = null;
                ProvideAddressFragment.this.connectedDevice = null;
            }
        }
    }

    /**
     * This and the nine helpers below each only clear mClickedFlg. Their names record which
     * dismissal branch calls them.
     */
    public static void resetClickedFlagAfterDataError(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterGeneralError(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterVersionError(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterLoginError(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterAddressBookError(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterNotCloseView(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterCannotSend(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterLoginInfoError(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterConfirm(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    public static void resetClickedFlagAfterNoLogin(ProvideAddressFragment provideAddressFragment) {
        provideAddressFragment.mClickedFlg = false;
    }

    /**
     * A null or empty array passes. The first failing address shows one dialog and stops the
     * check. For example, a 121-character address gets the 120-character limit message, and an
     * address rejected by CNMLJCmnUtil.isMatch gets the send-data error dialog.
     */
    public final boolean validateAddresses(@Nullable String[] addresses) {
        if (addresses != null && 0 != addresses.length) {
            for (String address : addresses) {
                if (120 < address.length()) {
                    showValidationError(String.format(getString(2131886996), "120"), getString(2131886612));
                    return false;
                } else if (!CNMLJCmnUtil.isMatch(address, "")) {
                    showErrorDialog(2131886995, 2131886612, 0, "PROVIDE_ADDRESS_SENDDATA_ERROR_TAG");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows a ConfirmDialog built from ready-made strings (the first argument is passed as the
     * message, the second as the button text). It uses the send-data error tag, so only one
     * validation dialog shows at a time, and its dismissal clears mClickedFlg.
     */
    public final void showValidationError(@Nullable String tag, @Nullable String okTag) {
        FragmentManager fragmentManager = getActivityFragmentManager();
        if (null != fragmentManager && null == fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_SENDDATA_ERROR_TAG")) {
            SendResultListener listener = new SendResultListener();
            ConfirmDialog dialog = ConfirmDialog.newWithMessages(listener, tag, okTag, null);
            dialog.showDialog(fragmentManager, "PROVIDE_ADDRESS_SENDDATA_ERROR_TAG");
        }
    }

    /**
     * Returns true only when it shows a dialog. No fragment manager, or an existing dialog with
     * the same tag, skips it and returns false. The ints are passed to
     * ConfirmDialog.newWithMessageIds in the order received.
     */
    public final boolean showErrorDialog(int tag, int okTag, int messageId, @Nullable String dialogTag) {
        boolean shown = false;
        FragmentManager fragmentManager = getActivityFragmentManager();
        if (null != fragmentManager && null == fragmentManager.findFragmentByTag(dialogTag)) {
            shown = true;
            SendResultListener listener = new SendResultListener();
            ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(listener, tag, okTag, messageId, true);
            dialog.showDialog(fragmentManager, dialogTag);
        }
        return shown;
    }

    /**
     * Shows the send-complete dialog once. Its dismissal runs the COMPLETE_SEND branch, which
     * reads sendSucceeded.
     */
    public final boolean showCompleteDialog() {
        boolean shown = false;
        FragmentManager fragmentManager = getActivityFragmentManager();
        if (null != fragmentManager && null == fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_COMPLETE_SEND_TAG")) {
            shown = true;
            SendResultListener listener = new SendResultListener();
            ConfirmDialog dialog = ConfirmDialog.newWithMessageIds(listener, 2131886953, 2131886612, 0, true);
            dialog.showDialog(fragmentManager, "PROVIDE_ADDRESS_COMPLETE_SEND_TAG");
        }
        return shown;
    }

    /**
     * Returns 0 when the login starts. Without an NCAP platform a stored user name is required,
     * otherwise the login error dialog appears and 1 is returned. NCAP platforms use the stored
     * name or "", with the fragment's password and no domain. A null password opens the password
     * dialog and returns 1, and the login resumes from PasswordDialogListener. A null device
     * returns 1 with no dialog.
     */
    public final int loginToPrinter(@Nullable CanonDevice canonDevice) {
        if (canonDevice != null) {
            String userName;
            String userPassword;
            String userDomainName;
            if (!canonDevice.isNcapPlatform()) {
                userName = UserInfo.getUserName();
                if (null == userName) {
                    showSendError(35008898);
                    return 1;
                }
                userPassword = UserInfo.getPassword();
                userDomainName = UserInfo.getDomainName();
            } else {
                userName = UserInfo.getUserName();
                if (null == userName) {
                    userName = "";
                }
                userPassword = this.password;
                if (null == userPassword) {
                    showRemoteAccessPasswordDialog();
                    return 1;
                }
                userDomainName = null;
            }
            // The listener is set before login so onLoginFinished comes back to this fragment. A
            // non-zero return from login shows the login error dialog at once.
            canonDevice.listener = this;
            int o = canonDevice.login(userName, userPassword, userDomainName, false);
            if (o != 0) {
                showSendError(35008898);
            }
            return o;
        } else {
            return 1;
        }
    }

    /**
     * Copies the form snapshot onto the device, resets its sent and failed counters, and starts
     * the send through a new ServiceHolder. It returns 0 when the send starts or when the device
     * is null. A device with no address, or a non-zero execute() result, shows the address-book
     * send error (35008896) and returns 1.
     */
    public final int executeProvideAddress(@Nullable CanonDevice canonDevice) {
        int i;
        if (canonDevice != null) {
            canonDevice.listener = this;
            String[] strArr = this.toAddresses;
            String[] strArr2 = this.ccAddresses;
            String str = this.subject;
            String str2 = this.senderName;
            String str3 = this.memo;
            // Any earlier ServiceHolder is detached from the device before the new one replaces
            // it.
            ServiceHolder serviceHolder = canonDevice.service;
            if (serviceHolder != null) {
                serviceHolder.owner = null;
            }
            String address = canonDevice.getAddress();
            if (address == null) {
                i = 1;
            } else {
                canonDevice.toAddresses = strArr;
                canonDevice.ccAddresses = strArr2;
                canonDevice.subject = str;
                canonDevice.senderName = str2;
                canonDevice.memo = str3;
                canonDevice.sentCount = 0;
                canonDevice.failedCount = 0;
                int p = canonDevice.isNcapPlatform() ? 443 : 8443;
                ServiceHolder serviceHolder2 = new ServiceHolder();
                serviceHolder2.owner = null;
                try {
                    serviceHolder2.url = "https://" + address + ":" + p;
                } catch (NullPointerException e) {
                    serviceHolder2.url = "";
                }
                canonDevice.service = serviceHolder2;
                // The owner is set only after the holder is stored on the device, just before
                // execute() runs.
                serviceHolder2.owner = canonDevice;
                int a = serviceHolder2.execute();
                i = a;
                if (a != 0) {
                    i = 35008787;
                }
            }
            if (i != 0) {
                showSendError(35008896);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Maps a result code to a dialog message and tag. Code 2 shows no dialog and just finishes the
     * flow. Unknown codes use the default message with the complete-send tag; sendSucceeded is
     * false for those, so dismissing the dialog clears the flag. Every path closes the progress
     * dialog and marks the device NOT_LOGIN.
     */
    public final void showSendError(int resultCode) {
        int message;
        // The direct flag is set before any dialog, so each dismissal branch can offer the
        // end-of-Wi-Fi dialog.
        if (this.connectedDevice != null && "Direct".equals(this.connectedDevice.getLastConnectedType())) {
            this.directConnection = true;
        }
        dismissSendingDialog();
        if (2 == resultCode) {
            finishProvideAddress();
        } else {
            // Tag used unless a case below replaces it. The tag decides which SendResultListener
            // branch handles dismissal.
            String str = "PROVIDE_ADDRESS_COMPLETE_SEND_TAG";
            switch (resultCode) {
                case 35008770:
                    message = 2131887069;
                    break;
                case 35008771:
                    message = 2131886992;
                    break;
                case 35008772:
                    message = 2131886892;
                    break;
                case 35008773:
                    // For NCAP platforms the message depends on DialogUtils.certificateErrorFlag.
                    // The flag is cleared after being read, so it affects one error only. onClick
                    // also clears it before each send.
                    if (null == this.connectedDevice || !this.connectedDevice.isNcapPlatform()) {
                        message = 2131886924;
                    } else {
                        if (DialogUtils.certificateErrorFlag) {
                            message = 2131886926;
                        } else {
                            message = 2131886925;
                        }
                        DialogUtils.certificateErrorFlag = false;
                    }
                    break;
                case 35008774:
                    message = 2131887059;
                    break;
                case 35008775:
                    message = 2131887008;
                    break;
                case 35008776:
                    if (null != this.connectedDevice) {
                        String firmControllerPlatformName = this.connectedDevice.getFirmControllerPlatformName();
                        int firmControllerPlatformVersion = this.connectedDevice.getFirmControllerPlatformVersion();
                        // A non-empty controller platform name, or a version above 771, picks one
                        // message; only an empty name with a version of 771 or less picks the
                        // other. A null device also uses the first.
                        if (!"".equals(firmControllerPlatformName) || 771 < firmControllerPlatformVersion) {
                            message = 2131886932;
                        } else {
                            message = 2131886931;
                        }
                    } else {
                        message = 2131886932;
                    }
                    break;
                // Uses the max-address tag. Its dismissal opens the complete dialog instead of
                // running the common cleanup.
                case 35008777:
                    message = 2131887000;
                    str = "PROVIDE_ADDRESS_COMPLETE_SEND_ADDRESS_MAX_ADDR_ERROR_TAG";
                    break;
                default:
                    message = 2131886941;
                    break;
                case 35008784:
                    message = 2131887058;
                    break;
                case 35008785:
                    message = 2131886957;
                    break;
                case 35008787:
                    message = 2131887057;
                    break;
                case 35008789:
                    message = 2131886913;
                    break;
                case 35008896:
                    message = 2131886941;
                    str = "PROVIDE_ADDRESS_FAIL_ADDRESS_BOOK_SEND_ERROR_TAG";
                    break;
                case 35008897:
                    message = 2131886923;
                    str = "PROVIDE_ADDRESS_GENERAL_ERROR_TAG";
                    break;
                case 35008898:
                    message = 2131886917;
                    str = "PROVIDE_ADDRESS_LOGIN_ERROR_TAG";
                    break;
                case 35008899:
                    message = 2131886916;
                    str = "PROVIDE_ADDRESS_LOGIN_ERROR_TAG";
                    break;
                case 35008900:
                    message = 2131886916;
                    str = "PROVIDE_ADDRESS_LOGIN_INFO_ERROR_TAG";
                    break;
            }
            showErrorDialog(message, 2131886612, 0, str);
        }
        if (this.connectedDevice != null) {
            this.connectedDevice.loginStatus = LoginState.NOT_LOGIN;
        }
    }

    /**
     * Opens the picker for contact email rows. The result comes back to onActivityResult with this
     * request code. When no activity can take the intent, a snackbar appears instead.
     */
    public final void pickContact(int requestCode) {
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        if (SessionState.isIntentResolvable(intent)) {
            startActivityForResult(intent, requestCode);
        } else if (getView() != null) {
            UiUtils.postSnackbar(getView(), getString(2131887012));
        }
    }

    /**
     * Releases the "provideAddress" block key whenever the screen is left by a fragment switch.
     */
    @Override // cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment
    public final boolean beforeSwitchFragment() {
        super.beforeSwitchFragment();
        BlockKeyManager.removeBlockKey("provideAddress");
        return true;
    }

    /**
     * Returns false without showing anything when there is no fragment manager or the password
     * dialog is already up. The result arrives in PasswordDialogListener.onDismissed.
     */
    public final boolean showRemoteAccessPasswordDialog() {
        FragmentManager fragmentManager;
        boolean shown = false;
        if (!(null == (fragmentManager = getActivityFragmentManager()) || null != fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_TAG"))) {
            shown = true;
            PasswordDialogListener listener = new PasswordDialogListener();
            ConfigDialog dialog = ConfigDialog.newWithTitleIds(listener, 2131886661, 0, 2131886659, 2131886506, 2131493321, true);
            dialog.showDialog(fragmentManager, "PROVIDE_ADDRESS_REMOTE_ACCESS_PASSWORD_TAG");
        }
        return shown;
    }

    /**
     * Shows the progress dialog once, then prepares the device. Outside selected printer mode, the
     * certificate settings and password come from the registered device that equals the target
     * (the first match). It then either stops on an unsupported controller version, starts a
     * certificate check, or sends directly.
     */
    public final void startSending(@Nullable CNMLDevice targetDevice) {
        FragmentManager fragmentManager = getActivityFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag("PROVIDE_ADDRESS_SENDING_TAG") == null) {
                this.sendingDialog = ProgressDialogFragment.newInstance(new SendingDialogListener(), getString(2131886696), null, false);
                this.sendingDialog.showDialog(fragmentManager, "PROVIDE_ADDRESS_SENDING_TAG");
            }
        }
        if (targetDevice instanceof CanonDevice) {
            final CanonDevice canonDevice = (CanonDevice) targetDevice;
            // The device's own password is the fallback; a matching registered device overrides it
            // below, even with null.
            this.password = canonDevice.getRemoteAccessPassword();
            if (!DialogUtils.isSelectedPrinterMode()) {
                Iterator<CNMLDevice> it = CNMLDeviceManager.getRegisteredDevices().iterator();
                while (true) {
                    if (it.hasNext()) {
                        CNMLDevice registeredDevice = it.next();
                        if ((registeredDevice instanceof CanonDevice) && registeredDevice.equals(targetDevice)) {
                            RemotePrinter remotePrinter = (CanonDevice) registeredDevice;
                            canonDevice.setAllowsSelfSignedCertificate(remotePrinter.allowsSelfSignedCertificate());
                            canonDevice.setConfirmedSelfSignedCertificate(remotePrinter.isSelfSignedConfirmed());
                            this.password = remotePrinter.getRemoteAccessPassword();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // An unsupported controller shows the version error and releases the block key. That
            // dialog's dismissal closes the progress dialog and clears the click flag.
            if (!canonDevice.isControllerVersionSupported()) {
                CNMLACmnLog.outObjectInfo(2, this, "startSend", "コントローラ・バージョン・エラー");
                showErrorDialog(2131887057, 2131886612, 0, "PROVIDE_ADDRESS_CONTROLLER_VERSION_CHECK_ERROR_TAG");
                BlockKeyManager.removeBlockKey("provideAddress");
                return;
            }

            // When self-signed certificates are not yet allowed, a certificate check runs first
            // and the send continues in onRequestFinished. If the check cannot start, the general
            // error appears.
            if (!canonDevice.allowsSelfSignedCertificate()) {
                PrintHelper.printWithDevice(FeatureKey.EXEC_PROVIDE_ADDRESS, canonDevice);
                PrintHelper.release();
                AnalyticsLogger.logEventWithDevice("provide_address_execute", canonDevice);
                canonDevice.listener = this;
                int ret = canonDevice.startCertificateCheck();
                if (ret != 0) {
                    showSendError(35008897);
                    return;
                }
                return;
            }

            // Certificates are already allowed, so the send starts at once, after the same event
            // logging.
            PrintHelper.printWithDevice(FeatureKey.EXEC_PROVIDE_ADDRESS, canonDevice);
            PrintHelper.release();
            AnalyticsLogger.logEventWithDevice("provide_address_execute", canonDevice);
            executeProvideAddress(canonDevice);
        }
    }

    @Override // cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseFragment
    @NonNull
    public final ScreenRouter.ScreenType getFragmentType() {
        return ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS;
    }

    /**
     * Sets mClickedFlg first to block input during setup. It then binds the views and restores any
     * request parked by onClick before the QR screens. Outside selected printer mode, if
     * SessionState.activeDevice holds a device, it starts sending at once with the flag still set.
     * Otherwise it clears the flag and releases the block key.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mClickedFlg = true;
        View view = getView();
        if (view != null) {
            FragmentActivity fragmentActivity = getActivity();
            if (null != fragmentActivity) {
                Toolbar toolbar = fragmentActivity.findViewById(2131297709).findViewById(2131297968);
                if (toolbar != null) {
                    toolbar.setTitle(2131886694);
                    ((AppCompatActivity) fragmentActivity).setSupportActionBar(toolbar);
                }
                this.deviceNameView = (TextView) view.findViewById(2131297707);
                this.deviceInfoView = (TextView) view.findViewById(2131297704);
                this.addressEdit = (EditText) view.findViewById(2131297697);
                this.pickButton1 = (ImageView) view.findViewById(2131297699);
                this.secondAddressEdit = (EditText) view.findViewById(2131297693);
                this.pickButton2 = (ImageView) view.findViewById(2131297698);
                this.subjectEdit = (EditText) view.findViewById(2131297696);
                this.nameEdit = (EditText) view.findViewById(2131297694);
                this.messageEdit = (EditText) view.findViewById(2131297695);
                this.sendButton = (TextView) view.findViewById(2131297708);
                this.overlayView = (ViewGroup) fragmentActivity.findViewById(2131297499);
                String deviceName = getString(2131886605);
                String sendButtonText = getString(2131886602);
                // In selected printer mode the default device's name replaces the placeholder and
                // the device info view is hidden.
                if (DialogUtils.isSelectedPrinterMode()) {
                    CNMLDevice targetDevice = CNMLDeviceManager.getDefaultDevice();
                    if (targetDevice != null) {
                        deviceName = targetDevice.getDeviceName();
                        this.deviceInfoView.setVisibility(View.GONE);
                    }
                    sendButtonText = getString(2131886688);
                }
                TextView textView = this.deviceNameView;
                if (textView != null) {
                    textView.setText(deviceName);
                }
                TextView textView2 = this.sendButton;
                if (textView2 != null) {
                    textView2.setText(sendButtonText);
                }
                EditText editText = this.messageEdit;
                if (editText != null) {
                    this.messageEdit.setHintTextColor(ContextCompat.getColor(MyApplication.getAppContext(), 2131100002));
                }
                ViewUtil.setImageResource(this.pickButton1, 2131231048);
                ViewUtil.setImageResource(this.pickButton2, 2131231048);
                View view2 = this.pickButton1;
                if (view2 != null) {
                    view2.setOnClickListener(this);
                }
                View view3 = this.pickButton2;
                if (view3 != null) {
                    view3.setOnClickListener(this);
                }
                View view4 = this.sendButton;
                if (view4 != null) {
                    view4.setOnClickListener(this);
                }
            }
        }
        SessionState.previousView = ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS;
        // The parked request is consumed once and cleared, so recreating the view does not refill
        // or resend it. Empty subject, name or memo strings are not written back.
        ProvideAddressRequest manager = SessionState.pendingManager;
        if (manager != null) {
            String[] strArr = manager.toAddresses;
            this.toAddresses = strArr;
            this.ccAddresses = manager.ccAddresses;
            this.subject = manager.subject;
            this.senderName = manager.senderName;
            this.memo = manager.memo;
            EditText editText2 = this.addressEdit;
            if (editText2 != null) {
                editText2.setText(joinAddresses(strArr));
            }
            EditText editText3 = this.secondAddressEdit;
            if (editText3 != null) {
                editText3.setText(joinAddresses(this.ccAddresses));
            }
            if (!"".equals(this.subject)) {
                EditText editText4 = this.subjectEdit;
                if (editText4 != null) {
                    editText4.setText(this.subject);
                }
            }
            if (!"".equals(this.senderName)) {
                EditText editText5 = this.nameEdit;
                if (editText5 != null) {
                    editText5.setText(this.senderName);
                }
            }
            if (!"".equals(this.memo)) {
                EditText editText6 = this.messageEdit;
                if (editText6 != null) {
                    editText6.setText(this.memo);
                }
            }
            SessionState.pendingManager = null;
        }
        if (!DialogUtils.isSelectedPrinterMode()) {
            CNMLDevice targetDevice2 = SessionState.activeDevice;
            if (targetDevice2 instanceof CanonDevice) {
                this.connectedDevice = (CanonDevice) targetDevice2;
                if ("Direct".equals(this.connectedDevice.getLastConnectedType())) {
                    this.directConnection = true;
                }
                // The active device is consumed after the send starts. A directly connected device
                // turns on the Wi-Fi restore path.
                startSending(this.connectedDevice);
                SessionState.activeDevice = null;
                return;
            }
            this.mClickedFlg = false;
            BlockKeyManager.removeBlockKey("provideAddress");
            return;
        }
        this.mClickedFlg = false;
        BlockKeyManager.removeBlockKey("provideAddress");
    }

    /**
     * Handles contact-picker results. The click flag is cleared whatever the result. Only
     * RESULT_OK (-1) with data is read.
     */
    @Override // androidx.fragment.app.Fragment
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.mClickedFlg = false;
        if (100 == requestCode || 101 == requestCode || 102 == requestCode) {
            if (-1 == resultCode && data != null) {
                Uri uri = data.getData();
                ContentResolver resolver = getActivity().getContentResolver();
                Cursor cursor = null;
                if (uri != null && resolver != null) {
                    String mailAddress = null;
                    try {
                        cursor = resolver.query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // "data1" is the email address column of the picked row. A missing
                            // column or an empty cursor leaves mailAddress null, which
                            // appendAddress ignores. Query errors are logged, and the cursor is
                            // closed in every case.
                            int index = cursor.getColumnIndex("data1");
                            if (0 <= index) {
                                mailAddress = cursor.getString(index);
                            }
                        }
                    } catch (Exception e) {
                        CNMLACmnLog.out(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Request 100 fills the To field and 101 the Cc field, matching the codes
                    // passed to pickContact.
                    if (100 == requestCode) {
                        appendAddress(this.addressEdit, mailAddress);
                    } else if (101 == requestCode) {
                        appendAddress(this.secondAddressEdit, mailAddress);
                    }
                }
            }
        }
    }

    /**
     * Always consumes the back key. While a step is pending it does nothing more. Otherwise it
     * sets the flag, leaves at once when all five fields are empty, or asks for confirmation when
     * any has text.
     */
    @Override
    public final boolean onBackKey() {
        boolean z = true;
        if (this.mClickedFlg) {
            return true;
        }
        this.mClickedFlg = true;
        EditText editText = this.addressEdit;
        EditText editText2 = this.secondAddressEdit;
        EditText editText3 = this.subjectEdit;
        EditText editText4 = this.nameEdit;
        EditText editText5 = this.messageEdit;
        if ((editText != null && editText.getText() != null && !CNMLJCmnUtil.isEmpty(editText.getText().toString())) || ((editText2 != null && editText2.getText() != null && !CNMLJCmnUtil.isEmpty(editText2.getText().toString())) || ((editText3 != null && editText3.getText() != null && !CNMLJCmnUtil.isEmpty(editText3.getText().toString())) || ((editText4 != null && editText4.getText() != null && !CNMLJCmnUtil.isEmpty(editText4.getText().toString())) || (editText5 != null && editText5.getText() != null && !CNMLJCmnUtil.isEmpty(editText5.getText().toString())))))) {
            z = false;
        }
        if (z) {
            switchFragment(ScreenRouter.ScreenType.DUMMY_VIEW);
        } else {
            // The answer is handled in the CONFIRM_ENTERED branch of SendResultListener.
            showErrorDialog(2131886901, 2131886555, 2131886506, "PROVIDE_ADDRESS_CONFIRM_ENTERED_TAG");
        }
        return true;
    }

    /**
     * Ignores taps while mClickedFlg is set. It hides the keyboard for every field and moves focus
     * to the device name, then handles the send button or one of the two contact picker buttons.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean checked = false;
        if (view != null && !this.mClickedFlg) {
            hideKeyboard(this.addressEdit);
            hideKeyboard(this.secondAddressEdit);
            hideKeyboard(this.subjectEdit);
            hideKeyboard(this.nameEdit);
            hideKeyboard(this.messageEdit);
            TextView textView = this.deviceNameView;
            if (textView != null) {
                textView.requestFocus();
            }
            this.mClickedFlg = true;
            if (view.getId() == 2131297708) {
                DialogUtils.certificateErrorFlag = false;
                // Sending is allowed only in selected printer mode or when
                // SettingsIntents.hasCamera() returns true. Otherwise the cannot-send dialog
                // appears, and its dismissal clears the flag.
                if (DialogUtils.isSelectedPrinterMode() || SettingsIntents.hasCamera()) {
                    this.toAddresses = null;
                    this.ccAddresses = null;
                    this.subject = null;
                    this.senderName = null;
                    this.memo = null;
                    EditText addressEdit2 = this.addressEdit;
                    EditText secondAddressEdit2 = this.secondAddressEdit;
                    EditText subjectEdit2 = this.subjectEdit;
                    EditText nameEdit2 = this.nameEdit;
                    EditText messageEdit2 = this.messageEdit;

                    String address = "";
                    String secondAddress = "";
                    String subjectText;
                    String nameText;
                    String memoText;

                    if (addressEdit2 != null && addressEdit2.getText() != null) {
                        address = addressEdit2.getText().toString();
                    }
                    if (secondAddressEdit2 != null && secondAddressEdit2.getText() != null) {
                        secondAddress = secondAddressEdit2.getText().toString();
                    }
                    if (subjectEdit2 != null && subjectEdit2.getText() != null) {
                        subjectText = subjectEdit2.getText().toString();
                    } else {
                        subjectText = "";
                    }
                    if (nameEdit2 != null && nameEdit2.getText() != null) {
                        nameText = nameEdit2.getText().toString();
                    } else {
                        nameText = "";
                    }
                    if (messageEdit2 != null && messageEdit2.getText() != null) {
                        memoText = messageEdit2.getText().toString();
                    } else {
                        memoText = "";
                    }
                    // Empty fields stay null in the snapshot, since split and isEmpty turn "" into
                    // no value.
                    String[] addresses = splitAddresses(address);
                    String[] secondAddresses = splitAddresses(secondAddress);
                    if (addresses != null && 0 < addresses.length) {
                        this.toAddresses = addresses;
                    }
                    if (secondAddresses != null && 0 < secondAddresses.length) {
                        this.ccAddresses = secondAddresses;
                    }
                    if (!CNMLJCmnUtil.isEmpty(subjectText)) {
                        this.subject = subjectText;
                    }
                    if (!CNMLJCmnUtil.isEmpty(nameText)) {
                        this.senderName = nameText;
                    }
                    if (!CNMLJCmnUtil.isEmpty(memoText)) {
                        this.memo = memoText;
                    }
                    // Adds the address counts to the text lengths only to detect an empty form.
                    // For example, two To addresses and the subject "Hi" give 4. Zero means
                    // nothing was entered.
                    int arrayLength = 0;
                    if (this.toAddresses != null && 0 < this.toAddresses.length) {
                        arrayLength = 0 + this.toAddresses.length;
                    }
                    if (this.ccAddresses != null && 0 < this.ccAddresses.length) {
                        arrayLength += this.ccAddresses.length;
                    }
                    if (!CNMLJCmnUtil.isEmpty(this.subject)) {
                        arrayLength += this.subject.length();
                    }
                    if (!CNMLJCmnUtil.isEmpty(this.senderName)) {
                        arrayLength += this.senderName.length();
                    }
                    if (!CNMLJCmnUtil.isEmpty(this.memo)) {
                        arrayLength += this.memo.length();
                    }
                    if (arrayLength == 0) {
                        showErrorDialog(2131887023, 2131886612, 0, "PROVIDE_ADDRESS_SENDDATA_ERROR_TAG");
                        checked = false;
                    } else if (!validateAddresses(this.toAddresses) || !validateAddresses(this.ccAddresses)) {
                        checked = false;
                    } else if (this.subject != null && 40 < this.subject.length()) {
                        showValidationError(String.format(getString(2131886999), "40"), getString(2131886612));
                        checked = false;
                    } else if (this.senderName != null && 24 < this.senderName.length()) {
                        showValidationError(String.format(getString(2131886998), "24"), getString(2131886612));
                        checked = false;
                    } else if (this.memo == null || 140 >= this.memo.length()) {
                        checked = true;
                    } else {
                        showValidationError(String.format(getString(2131886997), "140"), getString(2131886612));
                        checked = false;
                    }
                    // On failure the flag stays set until the dialog's dismissal clears it. The
                    // active device is dropped, so a later onActivityCreated does not send to it.
                    if (!checked) {
                        SessionState.activeDevice = null;
                        return;
                    }
                    // The block key is held from here until the flow ends, and the direct flag is
                    // reset for the new send.
                    BlockKeyManager.addBlockKey("provideAddress");
                    this.directConnection = false;
                    if (DialogUtils.isSelectedPrinterMode()) {
                        CNMLDevice connectedDevice2 = CNMLDeviceManager.getDefaultDevice();
                        if (connectedDevice2 instanceof CanonDevice) {
                            this.connectedDevice = (CanonDevice) connectedDevice2;
                            startSending(this.connectedDevice);
                            return;
                        }
                        return;
                    } else if (this.mActivityListener != null) {
                        ProvideAddressRequest manager = new ProvideAddressRequest();
                        manager.toAddresses = this.toAddresses;
                        manager.ccAddresses = this.ccAddresses;
                        manager.subject = this.subject;
                        manager.senderName = this.senderName;
                        manager.memo = this.memo;
                        SessionState.pendingManager = manager;
                        SessionState.nextView = ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS;
                        // The guide screen appears until the "QrCodeGuide" preference equals "1".
                        // After that it goes straight to QR reading. onActivityCreated later picks
                        // up the parked request.
                        if (!"1".equals(PrefStore.prefs.getString("QrCodeGuide", null))) {
                            ScreenRouter.ScreenNavigator.navigate(getActivity(), ScreenRouter.ScreenType.QRCODE_GUIDE, null, null);
                            return;
                        } else {
                            ScreenRouter.ScreenNavigator.navigate(getActivity(), ScreenRouter.ScreenType.QRCODE_READING, null, null);
                            return;
                        }
                    } else {
                        return;
                    }
                }
                showErrorDialog(2131887011, 0, 2131886506, "PROVIDE_ADDRESS_CANNOT_SEND_ERROR_TAG");
            } else if (view.getId() == 2131297699) {
                // The picker runs in another activity, so the flag is cleared at once rather than
                // on a dialog result.
                pickContact(100);
                this.mClickedFlg = false;
            } else if (view.getId() == 2131297698) {
                pickContact(101);
                this.mClickedFlg = false;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493320, container, false);
    }

    /**
     * Detaches the device listener so callbacks arriving after the view is gone do not reach this
     * fragment, then releases the picker button images.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.connectedDevice != null) {
            this.connectedDevice.listener = null;
            this.connectedDevice = null;
        }
        ViewUtil.releaseImage(this.pickButton1);
        ViewUtil.releaseImage(this.pickButton2);
        this.pickButton1 = null;
        this.pickButton2 = null;
    }

    /**
     * Closes the QR read success dialog, if one is still attached, when the screen comes back.
     */
    @Override
    public final void onResume() {
        super.onResume();
        CNMLACmnLog.outObjectMethod(2, this, "onResume");
        dismissDialogFragment("QR_READ_RESULT_SUCCESS_TAG");
    }
}
