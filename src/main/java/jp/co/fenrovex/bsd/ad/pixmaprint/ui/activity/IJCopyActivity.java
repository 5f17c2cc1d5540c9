/*
 * Runs the remote copy screen: it reads the selected printer's stored copy settings, lists them
 * with conflict marks, and on a colour or monochrome button press starts a CopyThread that sends
 * HTTPS requests to the printer through the bound CopyService. The worker does not touch views. It
 * reports each step by sending numbered messages to messageHandler, which updates dialogs,
 * progress and analytics on the main thread. copyState, copyThread and the password fields are
 * shared by both sides. resetCopyState returns everything to state 1, stops the power-save cancel
 * and resets CopyCounter so another copy can start.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.copy.PrepareCallback;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import analytics.AnalyticsTracker;
import analytics.ConnectionTypeHelper;
import common.AnalyticsEvent;
import common.AppInfo;
import common.CopyCounter;
import common.ScreenTracker;
import connect.ConnectionTask;
import connection.ConnectionRepository;
import connectivity.ErrorCodes;
import connectivity.PowerSaveCanceller;
import copyapi.CopyParams;
import copyapi.CopyResponse;
import copyui.ColorClickListener;
import copyui.CopyErrorOkListener;
import copyui.CopyLiveDataObserver;
import copyui.ManualLinkListener;
import copyui.MonochromeClickListener;
import copyui.PasswordCancelListener;
import copyui.RememberPasswordListener;
import copyui.SettingItemClickListener;
import copyui.SupportLinkListener;
import copyviewmodel.CopyViewModel;
import copyviewmodel.CopyViewModelFactory;
import device.DeviceRepository;
import app.dialog.AlertDialogBuilder;
import dialog.ProgressDialogBuilder;
import eventlog.EventLogger;
import eventtype.EventType;
import logging.EventLoggerBuilder;
import navigation.IntentHelper;
import netutil.IpAddressHelper;
import netutil.NetworkSecurityUtils;
import printeraccess.PrinterManager;
import printerbase.BasePrinter;
import printerstore.PrinterInfoLoader;
import printerviewmodel.PrinterViewModel;
import repository.RepositoryAdapter;
import settingsview.CopySettingsAdapter;
import settingsview.LayoutHelper;
import usecase.CopyUseCase;
import wifidirect.NetworkInfoHolder;

/**
 * Java class for IJ Copy
 */
public class IJCopyActivity extends BaseActivity {

    /** Request ID for none. */
    public static final int REQUEST_NONE = 0;

    /** Request ID for selecting copy settings. */
    private static final int REQUEST_SETTINGS = 1;

    /** Request ID for color copy which requires connection. */
    private static final int REQUEST_CONNECT_COLOR = 5501;

    /** Request ID for monochrome copy which requires connection. */
    private static final int REQUEST_CONNECT = 5502;

    static {
        new Handler(Looper.getMainLooper());
    }

    /* Dialogs */
    /** Progress dialog. */
    public ProgressDialog progressDialog;

    /** Password dialog */
    public AlertDialog passwordDialog;

    /**
     * Dialog holding the progress bar, state text, page count, error text and support link. It is
     * built anew by message 11 for each job, and its OK and Cancel buttons swap visibility as the
     * job moves from copying to done.
     */
    public AlertDialog copyingDialog;

    /** AlertDialog instance. */
    public AlertDialog alertDialog;

    /** AlertDialog instance for secondary purpose, such as customized views */
    public Dialog secondaryDialog;

    /** Dialog dismissed on pause. */
    public Dialog pauseDialog;

    /** Secondary dialog dismissed on pause. */
    public Dialog pauseSecondaryDialog;

    /** Printer used for copying. */
    public IjCsPrinterExtension printer;

    /**
     * Supplies the printer in onCreate and again in onResume, so edits made elsewhere are picked
     * up on return.
     */
    public PrinterManager printerManager;

    /** Progress bar indicator. */
    public ProgressIndicator progressIndicator;

    /**
     * Shows the preparing, copying or copy-end text. It is assigned only when message 11 builds
     * the copying dialog, and it points into that dialog's layout.
     */
    public TextView copyStateView;

    /**
     * Shows the current page from message 1, formatted with the scan-page string.
     */
    public TextView copyCountView;

    /**
     * Error text for cover open, jam, settings mismatch or the general printer check. A later
     * progress message with a page above zero clears and hides it again.
     */
    public TextView errorView;

    /**
     * Link text showing the hex error code. It is made visible only while an error with a positive
     * code is shown, and it is hidden again by progress messages.
     */
    public TextView supportLinkView;

    /**
     * Support page address built by error messages 5, 6, 7 and 10 when the printer reported a
     * positive error code. It is kept on the activity, which is what SupportLinkListener receives.
     */
    public Uri supportUri;

    public ProgressDialogBuilder waitDialog;

    /**
     * Handler for messages from the copy thread.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main looper, because this Handler uses the Callback-only constructor and
            // the activity is constructed on the main thread. Each what code is one step or
            // outcome sent by CopyThread, apart from 19. Returning true marks every message as
            // handled.
            switch (msg.what) {
                case 1:
                    // arg1 carries the copied page reported by a status poll in state 2.
                    int currentPage = msg.arg1;
                    if (currentPage > 0) {
                        // max is the requested copy count, so progress is measured against copies
                        // and not against pages.
                        int max = printer.getCopyCopies();
                        copyCountView.setText(getString(R.string.n24_2_scan_page, currentPage));
                        copyCountView.setVisibility(View.VISIBLE);
                        errorView.setText("");
                        errorView.setVisibility(View.GONE);
                        int percent;
                        int current = progressIndicator.getCurrentPercentage();
                        if (max > 0) {
                            // Example: with 4 copies, page 2 gives 2 / 4.0 * 100 = 50.
                            percent = (int) (currentPage / (float) max * 100);
                        } else {
                            // With no copy count the raw target is 100, which the caps below then
                            // limit.
                            percent = 100;
                        }
                        // The bar rises at most 10 points per message. With current 20 and target
                        // 50 it is set to 30, so repeated polls step it up in stages.
                        if (percent >= current + 10) {
                            percent = current + 10;
                        }
                        // 99 is held back so that only message 2, job end, fills the bar. Example:
                        // with current 95, a target of 100 is not capped by the step rule but is
                        // then cut to 99.
                        if (100 <= percent) percent = 99;
                        progressIndicator.setProgress(percent);
                        if (supportLinkView != null) supportLinkView.setVisibility(View.INVISIBLE);

                        // Runs once per job. The first progress message moves from state 2 to
                        // state 3, hides OK, shows Cancel and logs the Copying screen. Later
                        // messages skip this block because copyState is already 3, and a copyState
                        // of 4 also skips it.
                        if (copyState != 3
                                && copyState != 4) {
                            copyStateView.setText(R.string.n109_14_copying);
                            copyingDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                            copyingDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                            copyState = 3;
                            ScreenTracker.trackScreen("Copying");
                            AnalyticsTracker.logEvent("Copying");
                        }
                    }

                    // Records one "Copy" event per page number higher than any already counted. A
                    // status poll that repeats the same page adds nothing. lastCopiedPage starts
                    // at 1 for each job, so page 1 is never counted here.
                    if (lastCopiedPage < currentPage) {
                        AnalyticsEvent analytics = usageLogger;
                        analytics.record("Copy",
                                AnalyticsEvent.buildPrinterParams(printer),
                                1);
                        analytics.flush();
                        // printCount collects the counted pages for sendCopyLog, which reports it
                        // and sets it back to zero.
                        printCount++;
                        lastCopiedPage = currentPage;
                    }

                    break;
                case 2:
                    // Job ended normally. The bar is filled to 100, one more Copy event and
                    // printCount increment are recorded for the finishing page, the summary log is
                    // sent, and Cancel is swapped for OK.
                    copyStateView.setText(R.string.n109_29_copy_end);
                    progressIndicator.setProgress(100);

                    AnalyticsEvent analytics = usageLogger;
                    analytics.record("Copy",
                            AnalyticsEvent.buildPrinterParams(printer),
                            1);
                    analytics.flush();
                    printCount++;
                    sendCopyLog(IJCopyActivity.this);

                    copyingDialog.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    copyingDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    // copyState stays away from 1, so onBackPressed keeps ignoring Back until
                    // something calls resetCopyState.
                    copyState = 7;
                    eventLogger.log(EventType.COPY_COMPLETED);
                    break;
                case 3:
                    // Sent when the printer reports the job ended by cancel or when a cancel
                    // request succeeded. The summary is logged before resetCopyState sets
                    // printCount to zero.
                    sendCopyLog(IJCopyActivity.this);
                    // The reset runs before the dismissal and removes the other messages from the
                    // worker that are still queued.
                    resetCopyState(IJCopyActivity.this);
                    copyingDialog.dismiss();
                    break;
                case 4:
                    // Communication failure reported by the worker. Every dialog from this job is
                    // closed and a cannot-communicate dialog is shown. The state is reset only
                    // when that dialog is dismissed, so Back stays blocked while it is visible.
                    dismissProgressDialog();
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    if (copyingDialog != null && copyingDialog.isShowing()) {
                        copyingDialog.dismiss();
                    }
                    AlertDialog errdiag = createErrorDialog(printer, null,
                            getString(R.string.n17_5_msg_cant_comm_print));
                    errdiag.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            resetCopyState(IJCopyActivity.this);
                        }
                    });
                    errdiag.show();
                    // 6 is the error state. It is not 1, so Back stays disabled.
                    copyState = 6;
                    break;
                // Printer-side problems. When they come from the status loop the worker keeps
                // polling, so the message repeats every two seconds and a later progress message
                // clears the error text.
                case 5: // cover open fall through
                case 6: // jam fall through
                case 7: // runtime mismatch fallthrough
                case 10:
                    String errMsg;
                    if (msg.what == 5) {
                        errMsg = getString(R.string.n17_2_msg_cover_open);
                    } else if (msg.what == 6) {
                        errMsg = getString(R.string.n17_3_msg_jam);
                    } else if (msg.what == 7) {
                        String format = getString(R.string.n70_11_printersettings_mismatch_printing);
                        // The mismatch text is filled with the paper type and size names at the
                        // indices onResume selected.
                        errMsg = String.format(format, paperTypeStrings[paperTypeIndex], paperSizeStrings[paperSizeIndex]);
                    } else {
                        errMsg = getString(R.string.n17_4_msg_chk_printer);
                    }
                    errorView.setText(errMsg);
                    errorView.setVisibility(View.VISIBLE);

                    // retryCount holds the error code from the printer's last execute or status
                    // response. Only positive codes get a support link.
                    int errorcode = copyService.retryCount;
                    if (errorcode > 0) {
                        // Example: a code of 4660 becomes "1234".
                        String errValue = Integer.toHexString(errorcode).toUpperCase(Locale.ENGLISH);
                        // Spaces in the model name are replaced by %20 by hand before the name
                        // goes into the query string.
                        String deviceName = printer.getModelName().replace(" ", "%20");
                        String pdr = printer.getPdrID();
                        // The support address carries the OS version, the model, the printer's PDR
                        // id and the hex code, in the order the format string lists them.
                        supportUri = Uri.parse(String.format("http://rs.support.example/rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s",
                                AppInfo.getOsVersion(), deviceName, pdr, AppInfo.getOsVersion(), deviceName, pdr, errValue));

                        supportLinkView.setText(String.format(getString(R.string.n17_17_error_code),
                                errValue));

                        supportLinkView.setVisibility(View.VISIBLE);
                    } else {
                        supportLinkView.setVisibility(View.INVISIBLE);
                    }

                    // Finish
                    copyState = 6;
                    break;
                case 8:
                    // Worker needs a password. If the printer has a stored hash, it is handed to
                    // the waiting worker, and passwordChanged is set so a later rejection reads as
                    // a changed password. Otherwise the progress dialog is replaced by the
                    // first-try password prompt.
                    if (printer == null) {
                        throw new RuntimeException("mPrinter cannot be null");
                    }
                    passwordHash = printer.getCopyPasswordHash();
                    boolean availableOfflinePassword = passwordHash != null;
                    if (availableOfflinePassword) {
                        if (copyThread != null) {
                            passwordChanged = true;
                            // The worker checks this field every two seconds in its password loop.
                            // Writing it here is what lets that loop go on.
                            copyThread.password = passwordHash;
                        }
                    }

                    if (!availableOfflinePassword) {
                        dismissProgressDialog();
                        showPasswordDialog(IJCopyActivity.this, true);
                    }
                    break;
                case 9:
                    // Password rejected. The stored hash is cleared so it is not offered again,
                    // listeners are told the printer changed, and the retry prompt is shown.
                    dismissProgressDialog();

                    if (printer == null) {
                        throw new RuntimeException("mPrinter cannot be null");
                    }
                    printer.setCopyPasswordHash(null);
                    printerCallbacks.notifyPrinterChanged(printer);

                    // false selects the changed-password or incorrect-password text in
                    // showPasswordDialog.
                    showPasswordDialog(IJCopyActivity.this, false);

                    AnalyticsEvent analyticsEvent = usageLogger;
                    analyticsEvent.record("CopyPassFail",
                            AnalyticsEvent.buildPrinterParams(printer),
                            1);
                    analyticsEvent.flush();

                    break;
                case 11:
                    // Remote start accepted. The hash may be saved, then a fresh copying dialog is
                    // built whose views replace the fields that message 1 and the error cases
                    // write to.
                    dismissProgressDialog();

                    // rememberPassword is set by showPasswordDialog. If no prompt was shown for
                    // this job, it keeps its earlier value.
                    if (rememberPassword && passwordHash != null) {
                        if (printer == null) {
                            throw new RuntimeException("mPrinter cannot be null");
                        }
                        printer.setCopyPasswordHash(passwordHash);
                        printerCallbacks.notifyPrinterChanged(printer);
                    }
                    View view = getLayoutInflater().inflate(R.layout.dialog_copying, null);

                    progressIndicator = (ProgressIndicator) view.findViewById(R.id.id_copy_progress_bar);
                    progressIndicator.setMax(100);
                    progressIndicator.setProgress(0);

                    copyStateView = (TextView) view.findViewById(R.id.id_copy_copying_state);
                    copyStateView.setText(R.string.n109_22_preparing_copy);

                    copyCountView = (TextView) view.findViewById(R.id.id_copy_copying_count);
                    copyCountView.setText("");

                    errorView = (TextView) view.findViewById(R.id.copy_error);
                    errorView.setText("");
                    errorView.setVisibility(View.INVISIBLE);

                    supportLinkView = (TextView) view.findViewById(R.id.copy_support_link);
                    supportLinkView.setOnClickListener(new SupportLinkListener(IJCopyActivity.this));
                    supportLinkView.setVisibility(View.INVISIBLE);

                    AlertDialogBuilder builder = new AlertDialogBuilder(IJCopyActivity.this);
                    builder.setPositiveButton(R.string.n7_18_ok, new CopyErrorOkListener(IJCopyActivity.this))
                            .setNegativeButton(R.string.n6_3_cancel, null);
                    // setView with zero spacing is applied after create and before show, so the
                    // custom layout fills the dialog.
                    copyingDialog = builder.create();
                    copyingDialog.setView(view, 0, 0, 0, 0);
                    copyingDialog.setOnShowListener(new DialogShowListener(IJCopyActivity.this));
                    copyingDialog.show();

                    AnalyticsEvent analyticsEventP = usageLogger;
                    analyticsEventP.record("CopyPassSuccess",
                            AnalyticsEvent.buildPrinterParams(printer), 1);
                    analyticsEventP.flush();
                    break;
                case 12:
                    // Sent by the worker after the address update, so the connected-name refresh
                    // and the listener notification run on the main thread.
                    printer.updateConnectedApparatusName(IJCopyActivity.this);
                    printerCallbacks.notifyPrinterChanged(printer);
                    break;
                case 13:
                    // The copy failed outright. Job dialogs are closed and a failure dialog is
                    // shown whose OK button resets the state, so Back stays blocked until it is
                    // pressed.
                    dismissProgressDialog();

                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    if (copyingDialog != null && copyingDialog.isShowing()) {
                        copyingDialog.dismiss();
                    }

                    new AlertDialogBuilder(IJCopyActivity.this)
                            .setMessage(getString(R.string.n109_9_fail_copy))
                            .setPositiveButton(R.string.n7_18_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            resetCopyState(IJCopyActivity.this);
                                        }
                                    })
                            .show();
                    copyState = 6;
                    break;
                case 14:
                    // Sent for a preparation result of -7, which includes an interrupted wait. The
                    // progress dialog is closed and the state is reset without any message.
                    dismissProgressDialog();
                    resetCopyState(IJCopyActivity.this);
                    break;
                case 17:
                    // Silent end. Every job dialog is closed and the state is reset. The worker
                    // sends this when the printer reports IDLE in state 9 after a cancel attempt.
                    dismissProgressDialog();
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                    if (copyingDialog != null && copyingDialog.isShowing()) {
                        copyingDialog.dismiss();
                    }
                    resetCopyState(IJCopyActivity.this);
                    break;
                case 18:
                    // Sent for a preparation result of -9. The state is reset without closing
                    // dialogs.
                    resetCopyState(IJCopyActivity.this);
                    break;
                case 19:
                    // Shows the wait dialog through the handler. CopyThread itself does not send
                    // this code.
                    showProgressDialog();
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    /**
     * Shows dialog that ask for password.
     *
     * @param context  Context instance.
     * @param firstTry Whether this call is for first attempt.
     */
    public static void showPasswordDialog(IJCopyActivity context, boolean firstTry) {
        // Builds the prompt fresh on each call. The checkbox starts from the saved preference,
        // which defaults to true, and the activity's rememberPassword mirrors it so message 11 can
        // decide whether to store the hash.
        View layout = context.getLayoutInflater().inflate(R.layout.dialog_copy_password, null);

        CheckBox rememberPassword = (CheckBox) layout.findViewById(R.id.password_dialog_checkbox);
        SharedPreferences pref = context.getSharedPreferences("copy", Context.MODE_PRIVATE);
        boolean remember = pref.getBoolean("copy_remember_password", true);
        context.rememberPassword = remember;

        rememberPassword.setChecked(remember);
        // RememberPasswordListener is given the same preferences object, so later checkbox changes
        // can be written there.
        rememberPassword.setOnCheckedChangeListener(new RememberPasswordListener(context, pref));

        TextView networkSetupLink = (TextView) layout.findViewById(R.id.password_dialog_remoteui_manual);
        networkSetupLink.setOnClickListener(new ManualLinkListener(context));

        TextView input = (TextView) layout.findViewById(R.id.id_copy_msg_input_password);
        int message;
        // Text choice: a first try asks for the password; a retry after a stored hash was tried
        // says the password changed; any other retry says the password was wrong.
        if (firstTry) {
            message = R.string.n109_11_msg_dialog_pw_input_1sttime;
        } else if (context.passwordChanged) {
            message = R.string.n109_12_msg_dialog_pw_input_changed;
        } else {
            message = R.string.n29_3_msg_incorrect_pass;
        }
        input.setText(message);

        if (firstTry) {
            ScreenTracker.trackScreen("CopyEnterPassword");
            AnalyticsTracker.logEvent("CopyEnterPassword");
        } else {
            ScreenTracker.trackScreen("CopyReEnterPassword");
            AnalyticsTracker.logEvent("CopyReEnterPassword");
        }

        // The dialog is kept on the activity so messages 4, 13 and 17 can close it.
        // PasswordOkListener receives the inflated layout along with the activity.
        context.passwordDialog = new AlertDialogBuilder(context)
                .setPositiveButton(R.string.n7_18_ok, new PasswordOkListener(context, layout))
                .setNegativeButton(R.string.n6_3_cancel, new PasswordCancelListener(context))
                .create();

        context.passwordDialog.setView(layout, 0, 0, 0, 0);
        context.passwordDialog.show();
    }

    /**
     * Dismisses the progress dialog if active.
     */
    public void dismissProgressDialog() {
        // The dialog object is left in place so showProgressDialog can reuse it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dismisses the secondary dialog if active.
     */
    public void dismissSecondaryDialog() {
        // Null check
        if (secondaryDialog == null) {
            return;
        }

        // Dismiss dialog
        if (secondaryDialog.isShowing()) {
            secondaryDialog.dismiss();
        }
        // Clearing the field after dismissal makes repeated calls, such as those from onPause, do
        // nothing.
        secondaryDialog = null;
    }

    /**
     * Dismisses the alert dialog if active.
     */
    public void dismissAlertDialog() {
        // Null check
        if (alertDialog == null) {
            return;
        }

        // Dismiss dialog
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // Cleared for the same reason as in dismissSecondaryDialog: a second call returns at the
        // null check.
        alertDialog = null;
    }

    /**
     * Shows the progress dialog if not shown yet.
     */
    public void showProgressDialog() {
        // Built on first use and then reused. A call while it is already visible does nothing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogBuilder(this);
            progressDialog.setMessage(getString(R.string.n13_4_msg_wait));
            progressDialog.setIndeterminate(false);
        } else if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    /**
     * Starts monochrome copy.
     */
    public final void startMonochromeCopy() {

        // With no network at all, the inherited noNetworkDialog is shown and nothing starts.
        if (!IpAddressHelper.isNetworkAvailable(this)) {
            noNetworkDialog.show();
            return;
        }

        // Connection type 2 is the one the worker reaches through the Wi-Fi Direct address, so
        // Wi-Fi must be connected and checkPrinterConnection must report 0 before the job starts.
        // REQUEST_CONNECT is also the code onPermissionResult matches to call this method again.
        if (printer.getConnectionType() == 2) {
            if (!isWifiConnected()) {
                showErrorDialog(4, false, REQUEST_CONNECT);
                return;
            }
            checkPrinterConnection(
                    printer,
                    new ConnectCallback() {
                        @Override
                        public void onStart() {
                            // Do nothing.
                        }

                        @Override
                        public void onResult(int ret) {
                            // Any non-zero connection result stops here, and this callback shows
                            // no message.
                            if (ret != 0) {
                                return;
                            }
                            startCopyJob(false);
                        }
                    },
                    true);
        } else {
            // Other connection types skip the reachability check and start at once.
            startCopyJob(false);
        }
    }

    /**
     * Starts color copy.
     */
    public final void startColorCopy() {

        if (!IpAddressHelper.isNetworkAvailable(this)) {
            noNetworkDialog.show();
            return;
        }

        // Same checks as startMonochromeCopy. REQUEST_CONNECT_COLOR is used so that a retry
        // restarts a colour copy.
        if (printer.getConnectionType() == 2) {
            if (!isWifiConnected()) {
                showErrorDialog(4, false, REQUEST_CONNECT_COLOR);
                return;
            }
            checkPrinterConnection(
                    printer,
                    new ConnectCallback() {
                        @Override
                        public void onStart() {
                            // Do nothing.
                        }

                        @Override
                        public void onResult(int ret) {
                            if (ret != 0) {
                                return;
                            }
                            startCopyJob(true);
                        }
                    },
                    true);
        } else {
            startCopyJob(true);
        }
    }

    /**
     * Start copy job
     *
     * @param color true if color copy, false otherwise.
     */
    public final void startCopyJob(boolean color) {
        // Checks whether copying is available.
        if (!CopyCounter.isCopyAvailable()) {
            // While CopyCounter reports copying unavailable, a used message is shown and no job
            // starts. CopyCounter.reset is called in resetCopyState and onDestroy.
            new AlertDialogBuilder(this)
                    .setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(R.string.n7_18_ok, null)
                    .show();
            return;
        }

        // The event is logged before the settings are translated, so an invalid setting code that
        // throws below still leaves this event behind.
        eventLogger.log(EventType.COPY_STARTED);

        // Translates to copy parameters
        CopyParams params = new CopyParams();
        // Copies are always sent. The other fields are filled only for settings the model supports
        // (keys 1, 2, 3, 6 and 8 from onCreate), and the execute step adds only the values that
        // are not null.
        params.copies = printer.getCopyCopies();

        if (supportedSettings.get(1)) {
            // Stored paper-size codes map to the printer's protocol names. Any code outside 1 to
            // 23 throws IllegalArgumentException before a dialog or thread is started.
            switch (printer.getCopyPaperSize()) {
                case 1:
                    params.paperSize = "LTR";
                    break;
                case 2:
                    params.paperSize = "A4";
                    break;
                case 3:
                    params.paperSize = "4X6";
                    break;
                case 4:
                    params.paperSize = "L";
                    break;
                case 5:
                    params.paperSize = "B5";
                    break;
                case 6:
                    params.paperSize = "A5";
                    break;
                case 7:
                    params.paperSize = "5X7";
                    break;
                case 8:
                    params.paperSize = "2L";
                    break;
                case 9:
                    params.paperSize = "HAGAKI";
                    break;
                case 10:
                    params.paperSize = "KG";
                    break;
                case 11:
                    params.paperSize = "BUSINESS_CARD";
                    break;
                case 12:
                    params.paperSize = "LGL";
                    break;
                case 13:
                    params.paperSize = "5X5";
                    break;
                case 14:
                    params.paperSize = "B4";
                    break;
                case 15:
                    params.paperSize = "A3";
                    break;
                case 16:
                    params.paperSize = "11X17";
                    break;
                case 17:
                    params.paperSize = "EXECUTIVE";
                    break;
                case 18:
                    params.paperSize = "A6";
                    break;
                case 19:
                    params.paperSize = "OFICIO";
                    break;
                case 20:
                    params.paperSize = "B_OFICIO";
                    break;
                case 21:
                    params.paperSize = "M_OFICIO";
                    break;
                case 22:
                    params.paperSize = "FOOLSCAP";
                    break;
                case 23:
                    params.paperSize = "FS";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }

        if (supportedSettings.get(2)) {
            // Paper-type codes 1 to 13 map to protocol names. The same numbering feeds the
            // media_type names in sendCopyLog.
            switch (printer.getCopyPaperType()) {
                case 1:
                    params.paperType = "PLAIN";
                    break;
                case 2:
                    params.paperType = "GR";
                    break;
                case 3:
                    params.paperType = "PLATINUM";
                    break;
                case 4:
                    params.paperType = "SEMI_SUPER";
                    break;
                case 5:
                    params.paperType = "GLOSSY";
                    break;
                case 6:
                    params.paperType = "MAT";
                    break;
                case 7:
                    params.paperType = "INKJET";
                    break;
                case 8:
                    params.paperType = "HAGAKI_GLOSSY";
                    break;
                case 9:
                    params.paperType = "LUSTER";
                    break;
                case 10:
                    params.paperType = "CRYSTAL";
                    break;
                case 11:
                    params.paperType = "IRON_LIGHT";
                    break;
                case 12:
                    params.paperType = "IRON_DARK";
                    break;
                case 13:
                    params.paperType = "PHOTO_OTHER";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }

        if (supportedSettings.get(3)) {
            // Magnification mode codes are 1 ZOOM, 2 FIXED and 3 AUTO. onResume uses the same 2
            // and 1 to enable the fixed and manual sub-settings.
            switch (printer.getCopyMagnification()) {
                case 1:
                    params.magnification = "ZOOM";
                    break;
                case 2:
                    params.magnification = "FIXED";
                    break;
                case 3:
                    params.magnification = "AUTO";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
            // Which sub-setting applies comes from copySettings, whose selections onResume set
            // from the printer's values.
            if (copySettings.useFixMagnification()) {
                switch (printer.getCopyFixMagnification()) {
                    case 1:
                        params.fixMagnification = "HAGAKI_TO_A4";
                        break;
                    case 2:
                        params.fixMagnification = "A5_TO_A4";
                        break;
                    case 3:
                        params.fixMagnification = "B5_TO_A4";
                        break;
                    case 4:
                        params.fixMagnification = "A4_TO_B5";
                        break;
                    case 5:
                        params.fixMagnification = "A4_TO_A5";
                        break;
                    case 6:
                        params.fixMagnification = "A4_TO_HAGAKI";
                        break;
                    case 7:
                        // Code 7 replaces the mode with ACTUAL_SIZE and clears the fixed value, so
                        // the execute query gets neither FIX_MAGNIFICATION nor SET_MAGNIFICATION.
                        params.magnification = "ACTUAL_SIZE";
                        params.fixMagnification = null;
                        break;
                    case 8:
                        params.fixMagnification = "4X6_TO_LTR";
                        break;
                    case 9:
                        params.fixMagnification = "5X7_TO_LTR";
                        break;
                    case 10:
                        params.fixMagnification = "A4_TO_LTR";
                        break;
                    case 11:
                        params.fixMagnification = "LTR_TO_11X17";
                        break;
                    case 12:
                        params.fixMagnification = "A4_TO_A3";
                        break;
                    case 13:
                        params.fixMagnification = "A5_TO_A3";
                        break;
                    case 14:
                        params.fixMagnification = "B5_TO_B4";
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid value");
                }
            } else if (copySettings.useManualMagnification()) {
                // The stored percentage is passed as it is, and it is sent as SET_MAGNIFICATION
                // when the mode is ZOOM.
                params.manualMagnification = printer.getCopyManualMagnification();
            }
        }

        if (supportedSettings.get(6)) {
            // Density codes are 1 MANUAL and 2 AUTO. Any other stored code throws.
            switch (printer.getCopyDensity()) {
                case 1:
                    params.density = "MANUAL";
                    break;
                case 2:
                    params.density = "AUTO";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
            if (copySettings.useManualDensity()) {
                // The stored manual density is shifted up by 5 before sending. For example, a
                // stored 0 goes out as 5 and a stored -2 as 3.
                params.manualDensity = printer.getCopyManualDensity() + 4 + 1;
            }
        }

        if (supportedSettings.get(8)) {
            // Quality codes 1 to 4 map to DRAFT, NORMAL, FINE and ECONOMY. sendCopyLog reports
            // them as draft, standard, high and economy.
            switch (printer.getCopyQuality()) {
                case 1:
                    params.quality = "DRAFT";
                    break;
                case 2:
                    params.quality = "NORMAL";
                    break;
                case 3:
                    params.quality = "FINE";
                    break;
                case 4:
                    params.quality = "ECONOMY";
                    break;
                default:
                    throw new IllegalArgumentException("Invalid value");
            }
        }
        // Colour is always set, from whichever button started the job.
        params.color = color ? "COLOR" : "MONOCHRO";

        AnalyticsEvent analytics = usageLogger;
        // One CopyTimesColor or CopyTimesMono event is counted per started job, before the worker
        // runs.
        analytics.record(color ? "CopyTimesColor"
                        : "CopyTimesMono",
                AnalyticsEvent.buildPrinterParams(printer),
                1);
        analytics.flush();

        // colorMode is kept for sendCopyLog. lastCopiedPage goes back to 1 so that message 1
        // counts this job's pages from page 2.
        colorMode = color;
        lastCopiedPage = 1;

        // Start copy
        showProgressDialog();
        // State 2 marks a job being prepared. Any state other than 1 makes Back do nothing.
        copyState = 2;
        // The worker reads copyService at once, so the service must already be bound; otherwise
        // Objects.requireNonNull fails on the worker thread.
        copyThread = new CopyThread(params);
        copyThread.start();

        // The buttons stay disabled until resetCopyState or the next onResume sets them again.
        monochromeCopyButton.setEnabled(false);
        colorCopyButton.setEnabled(false);
    }

    /**
     * Thread for copy job.
     */
    public final class CopyThread extends Thread {

        /**
         * Settings for this job. The worker also stores them on the service and adds the printer's
         * IP address to them.
         */
        public CopyParams params;
        /**
         * Hash to send with the remote start. It is written from the main thread and checked by
         * the password loop, which clears it after a rejected try.
         */
        public String password;
        /**
         * Set by resetCopyState and onDestroy. The worker checks it in the password loop, before
         * the execute request and at each poll, and then returns without sending any message.
         */
        public boolean cancelled;

        /**
         * Passed to dispatchAction both before the remote start and when asking again for a
         * password.
         */
        public final CopyService.ActionRequest statusCallback = new androidx.core.view.a_2(this);

        /** Used to cancel the copy job. */
        public boolean cancelRequested;

        public CopyThread(CopyParams params) {
            this.params = params;
        }

        /**
         * The sequence is: keep Wi-Fi awake, refresh the printer address, prepare a session
         * through CopyService, get a remote start (with a password if one is needed), send
         * Execute.cgi, then poll getPrinterStatus.cgi every two seconds until the job ends or is
         * cancelled. Each outcome goes to messageHandler, and most failures return at once.
         */
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (printer.getConnectionType() == 2) {
                // The tag string here matches the stop calls in resetCopyState and onDestroy,
                // which end this power-save cancel.
                PowerSaveCanceller.startWifiDirect("copy_via_wifi_direct");
            } else {
                PowerSaveCanceller.startWifi("copy_via_wifi");
            }

            String ipAddress;
            if (printer.getConnectionType() == 2) {
                // The address found here is handed to printer.updateIpAddress. A non-zero return
                // ends the job with message 4.
                ipAddress = IpAddressHelper.getWifiDirectAddress(NetworkInfoHolder.INSTANCE.getNetworkInfo());
            } else {
                ipAddress = NetworkSecurityUtils.getIpAddress(IJCopyActivity.this);
            }

            if (printer.updateIpAddress(ipAddress) != 0) {
                messageHandler.sendEmptyMessage(4);
                return;
            }

            // params.ipAddress is read from the printer after the update, and every later request
            // URL in this method is built from it.
            params.ipAddress = printer.getIpAddress();
            messageHandler.sendEmptyMessage(12);

            CopyService service = copyService;
            Objects.requireNonNull(service);
            if (params == null) {
                throw new IllegalArgumentException("params cannot be null");
            }
            // Later requests in this method read params through the service, so the field is set
            // before dispatchAction.
            service.params = params;

            int result = copyService.dispatchAction(statusCallback);

            // Result -4 is a communication failure (message 4) and -2 a copy failure (message 13).
            // A result of 1 lets the remote start be requested directly with a null password.
            if (result == -4) {
                messageHandler.sendEmptyMessage(4);
                return;
            }

            if (result == -2) {
                messageHandler.sendEmptyMessage(13);
                return;
            }

            if (result == 1) {
                result = copyService.requestRemoteStart(null);
            } else {
                // Otherwise a ConnectionTask with PrepareCallback prepares the printer. The worker
                // blocks until prepareLatch, a fresh one-count latch, is counted down, and then
                // reads prepareResult, which starts at -6 for this attempt.
                CopyService preparingService = copyService;
                preparingService.prepareResult = -6;
                preparingService.prepareLatch = new CountDownLatch(1);
                ConnectionTask task = new ConnectionTask(
                        printer,
                        getApplicationContext(),
                        new PrepareCallback(preparingService, printer, IJCopyActivity.this),
                        1,
                        printerCallbacks
                );
                preparingService.connectionTask = task;
                task.execute();
                // If the wait is interrupted, result keeps this -7, which is reported as message
                // 14 below.
                result = -7;
                try {
                    preparingService.prepareLatch.await();
                    result = preparingService.prepareResult;
                } catch (InterruptedException e) {
                    // Treated as a failed preparation.
                }
            }

            // Non-zero results are handled as follows: -3 or -5 need a password, -9 gives message
            // 18, -7 message 14, -4 message 4 and -2 message 13.
            if (result != 0) {
                if (result == -3
                        || result == -5) {
                    // Message 8 lets the main thread fill in password from the stored hash or show
                    // the prompt, and this loop then waits for it.
                    messageHandler.sendEmptyMessage(8);

                    // Waits in two-second steps until password is set or cancelled becomes true.
                    // There is no limit on the number of rounds.
                    do {
                        if (cancelled) {
                            return;
                        }
                        if (password != null) {
                            // A result of 0 accepts the password and -4 is a communication
                            // failure. -1 rejects the password and leads to asking again below.
                            // Any other code ends the job with message 13.
                            result = copyService.requestRemoteStart(password);
                            if (result == 0) {
                                break;
                            } else if (result == -4) {
                                messageHandler.sendEmptyMessage(4);
                                return;
                            } else if (result != -1) {
                                messageHandler.sendEmptyMessage(13);
                                return;
                            }

                            // Re-ask.
                            password = null;

                            // Asking again re-runs dispatchAction. A result of 2 sends message 9
                            // so the user is prompted again, -2 or 1 end the job, and any other
                            // result just keeps the loop waiting with password null.
                            result = copyService.dispatchAction(statusCallback);
                            if (result == -4) {
                                messageHandler.sendEmptyMessage(4);
                                return;
                            } else if (result == -2 || result == 1) {
                                messageHandler.sendEmptyMessage(13);
                                return;
                            } else if (result == 2) {
                                // re-ask in loop
                                messageHandler.sendEmptyMessage(9);
                            }
                        }
                        // wait for other thread wake up
                        try {
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            // Ignored.
                        }
                    } while (true);
                } else if (result == -9) {
                    messageHandler.sendEmptyMessage(18);
                    return;
                } else if (result == -7) {
                    messageHandler.sendEmptyMessage(14);
                    return;
                } else if (result == -4) {
                    messageHandler.sendEmptyMessage(4);
                    return;
                } else if (result == -2) {
                    messageHandler.sendEmptyMessage(13);
                    return;
                }
            }

            // Checked once more, so a job cancelled during preparation sends nothing further, not
            // even message 11.
            if (cancelled) return;

            // Message 11 stores the hash if asked and swaps the wait dialog for the copying dialog
            // before the execute request goes out.
            messageHandler.sendEmptyMessage(11);

            // Send copy task
            CopyService executingService = copyService;
            Objects.requireNonNull(executingService);
            // The query takes SBID from the session, then TYPE=COPY and COPIES, then SIZE, PAPER,
            // MAGNIFICATION, DENSITY and QUALITY only when set, and COLOR last. Example:
            // ...&TYPE=COPY&COPIES=2&SIZE=A4&COLOR=MONOCHRO.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("SBID", executingService.sessionId)
                    .appendQueryParameter("TYPE", "COPY")
                    .appendQueryParameter("COPIES", String.valueOf(executingService.params.copies));
            String paperSize = executingService.params.paperSize;
            if (paperSize != null) {
                builder.appendQueryParameter("SIZE", paperSize);
            }
            String paperType = executingService.params.paperType;
            if (paperType != null) {
                builder.appendQueryParameter("PAPER", paperType);
            }
            String magnification = executingService.params.magnification;
            if (magnification != null) {
                builder.appendQueryParameter("MAGNIFICATION", magnification);
                // FIX_MAGNIFICATION is added only for FIXED and SET_MAGNIFICATION only for ZOOM,
                // so AUTO and ACTUAL_SIZE send the mode alone.
                if (executingService.params.magnification.equals("FIXED")) {
                    builder.appendQueryParameter("FIX_MAGNIFICATION", executingService.params.fixMagnification);
                }
                if (executingService.params.magnification.equals("ZOOM")) {
                    builder.appendQueryParameter("SET_MAGNIFICATION",
                            String.valueOf(executingService.params.manualMagnification));
                }
            }
            String density = executingService.params.density;
            if (density != null) {
                builder.appendQueryParameter("DENSITY", density);
                // SET_DENSITY carries the manual value after the shift made in startCopyJob.
                if (executingService.params.density.equals("MANUAL")) {
                    builder.appendQueryParameter("SET_DENSITY", String.valueOf(executingService.params.manualDensity));
                }
            }
            String quality = executingService.params.quality;
            if (quality != null) {
                builder.appendQueryParameter("QUALITY", quality);
            }
            builder.appendQueryParameter("COLOR", executingService.params.color);
            String executeQuery = builder.build().getEncodedQuery();
            try {
                // The parsed response is cast to ExecuteResult. A null parse is turned into an
                // IOException so it takes the same path as a network error.
                CopyResponse.ExecuteResult response = (CopyResponse.ExecuteResult) CopyResponse.parse(
                        executingService.sendRequest(String.format("https://%s/rctrl/%s",
                                executingService.params.ipAddress, "Execute.cgi"), executeQuery));
                if (response == null) {
                    throw new IOException();
                }
                int jobId = response.jobId;
                int errorCode = response.errorCode;
                executingService.jobId = jobId;
                executingService.retryCount = errorCode;
                // A positive job id sets state 2. Without one, an error class other than 1 is
                // turned into an error state by applyError, and class 1 gives state 9.
                if (jobId > 0) {
                    executingService.execStatus.state = 2;
                } else {
                    int category = ErrorCodes.classify(errorCode);
                    if (category != 1) {
                        CopyService.ExecStatus.applyError(executingService.execStatus, category);
                    } else {
                        executingService.execStatus.state = 9;
                    }
                }
            } catch (RuntimeException e) {
                // Runtime exceptions, including a failed cast, are rethrown. Only checked
                // exceptions become state 5.
                throw e;
            } catch (Exception e) {
                Log.getStackTraceString(e);
                executingService.execStatus.state = 5;
            }

            // States 5, 6, 7, 8 and 9 from the execute step end the worker with messages 4, 5, 6,
            // 7 and 13. Any other state goes on to polling.
            switch (executingService.execStatus.state) {
                case 5:
                    messageHandler.sendEmptyMessage(4);
                    return;
                case 6:
                    messageHandler.sendEmptyMessage(5);
                    return;
                case 7:
                    messageHandler.sendEmptyMessage(6);
                    return;
                case 8:
                    messageHandler.sendEmptyMessage(7);
                    return;
                case 9:
                    messageHandler.sendEmptyMessage(13);
                    return;
                default:
                    break;
            }

            // Set only after a cancel attempt that did not end the loop. While it is set, an IDLE
            // printer in state 9 ends the job through message 17.
            boolean isPrinting = false;
            // The loop exits by a return, or by cancelled being set, in which case nothing more is
            // sent.
            while (!cancelled) {

                // Cancel copy job
                if (cancelRequested) {
                    // The flag is cleared before the request, so one press sends one cancel.
                    cancelRequested = false;
                    // Cancel job
                    CopyService cancellingService = copyService;
                    Objects.requireNonNull(cancellingService);
                    try {
                        // The cancel goes to ResumeJob.cgi with the session, the job id from
                        // Execute and TYPE=CANCEL.
                        String cancelQuery = new Uri.Builder()
                                .appendQueryParameter("SBID", cancellingService.sessionId)
                                .appendQueryParameter("JOB_ID", String.valueOf(cancellingService.jobId))
                                .appendQueryParameter("TYPE", "CANCEL")
                                .build().getEncodedQuery();
                        if ((CopyResponse.ResumeJobResult) CopyResponse.parse(cancellingService.sendRequest(
                                String.format("https://%s/rctrl/%s", cancellingService.params.ipAddress,
                                        "ResumeJob.cgi"), cancelQuery)) == null) {
                            throw new IOException();
                        }
                        // Any parsed response counts as success (0) and leads to message 3.
                        // Checked exceptions give -4 and message 4.
                        result = 0;
                    } catch (RuntimeException e) {
                        throw e;
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                        result = -4;
                    }
                    if (result == -4) {
                        messageHandler.sendEmptyMessage(4);
                        return;
                    } else if (result == -2) {
                        messageHandler.sendEmptyMessage(17);
                        return;
                    } else if (result == 0) {
                        messageHandler.sendEmptyMessage(3);
                        return;
                    }
                    isPrinting = true;
                    // If cancellation failed, wait for failure checking or Cancel button
                }

                // Get copy status
                CopyService pollingService = copyService;
                Objects.requireNonNull(pollingService);
                // The status query carries only the session and the job id. The printer status
                // string and the error code are saved on the service after each reply.
                String statusQuery = new Uri.Builder()
                        .appendQueryParameter("SBID", pollingService.sessionId)
                        .appendQueryParameter("JOB_ID", String.valueOf(pollingService.jobId))
                        .build().getEncodedQuery();
                try {
                    CopyResponse.StatusResult response = (CopyResponse.StatusResult) CopyResponse.parse(
                            pollingService.sendRequest(String.format("https://%s/rctrl/%s",
                                    pollingService.params.ipAddress, "getPrinterStatus.cgi"), statusQuery));
                    if (response == null) {
                        throw new IOException();
                    }
                    String printerStatus = response.printerStatus;
                    int errorCode = response.errorCode;
                    pollingService.retryCount = errorCode;
                    pollingService.printerStatus = printerStatus;
                    int category = ErrorCodes.classify(errorCode);
                    // The job status is read only in error class 1: JOB_PROGRESS with its page,
                    // JOB_END_OK, JOB_END_CANCEL, or state 9 for anything else.
                    if (category == 1) {
                        switch (response.jobStatus) {
                            case "JOB_PROGRESS":
                                pollingService.execStatus.state = 2;
                                pollingService.execStatus.copiedPage = response.page;
                                break;
                            case "JOB_END_OK":
                                pollingService.execStatus.state = 3;
                                break;
                            case "JOB_END_CANCEL":
                                pollingService.execStatus.state = 4;
                                break;
                            default:
                                pollingService.execStatus.state = 9;
                                break;
                        }
                    } else {
                        CopyService.ExecStatus.applyError(pollingService.execStatus, category);
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // A checked exception or a null parse during a poll gives state 5, which ends
                    // the job with message 4.
                    pollingService.execStatus.state = 5;
                }

                CopyService.ExecStatus status = pollingService.execStatus;
                int state = status.state;
                // States 2, 6, 7, 8 and 9 keep polling after their message, so error states repeat
                // every two seconds until they clear. States 3, 4 and 5 end the worker with
                // messages 2, 3 and 4.
                if (state == 2) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = status.copiedPage;
                    messageHandler.sendMessage(msg);
                } else if (state == 3) {
                    messageHandler.sendEmptyMessage(2);
                    return;
                } else if (state == 4) {
                    messageHandler.sendEmptyMessage(3);
                    return;
                } else if (state == 5) {
                    messageHandler.sendEmptyMessage(4);
                    return;
                } else if (state == 6) {
                    messageHandler.sendEmptyMessage(5);
                } else if (state == 7) {
                    messageHandler.sendEmptyMessage(6);
                } else if (state == 8) {
                    messageHandler.sendEmptyMessage(7);
                } else if (state == 9) {
                    // In state 9, an IDLE printer after a cancel attempt ends the job quietly
                    // through message 17. Otherwise message 10 shows the general printer-check
                    // error.
                    if (isPrinting && "IDLE".equals(copyService.printerStatus)) {
                        messageHandler.sendEmptyMessage(17);
                        return;
                    }
                    messageHandler.sendEmptyMessage(10);
                }

                // The two-second pause paces the status polls and how often error messages are
                // repeated.
                try {
                    // wait before next get
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    // Ignored.
                }
            }
        }
    }


    /**
     * Shows not valid browser dialog.
     */
    public static void showCannotOpenBrowserDialog(Context activity) {
        // Static so it can be shown from any Context, not only from this activity.
        new AlertDialogBuilder(activity)
                .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                .setPositiveButton(R.string.n7_18_ok, null)
                .show();
    }

    /**
     * Sends one ij_copy analytics bundle for the job, but only when at least one page was counted,
     * then sets printCount to zero so a repeat call sends nothing. Settings come from the
     * printer's current copy values, and codes without a mapping are sent as null strings.
     */
    public static void sendCopyLog(IJCopyActivity instance) {
        if (instance.printCount != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("print_count", instance.printCount);
            // copy_count is the requested number of copies, and print_count is the Copy events
            // counted by messageHandler.
            bundle.putInt("copy_count", instance.printer.getCopyCopies());
            bundle.putString("connection_type", ConnectionTypeHelper.getConnectionTypeName(instance.printer));
            bundle.putString("printer_name", instance.printer.getModelName());
            String mediaType = null;
            // Media names follow the same codes as the PAPER values in startCopyJob. For example,
            // 5 is GLOSSY there and GlossyPhotoPaper here.
            switch (instance.printer.getCopyPaperType()) {
                case 1:
                    mediaType = "PlainPaper";
                    break;
                case 5:
                    mediaType = "GlossyPhotoPaper";
                    break;
                case 6:
                    mediaType = "MattePhotoPaper";
                    break;
                case 11:
                    mediaType = "LightFabricIron-onTransfers";
                    break;
                case 12:
                    mediaType = "DarkFabricIron-onTransfers";
                    break;
                case 2:
                    mediaType = "PhotoPaperPlusGlossyII";
                    break;
                case 7:
                    mediaType = "InkJetHagaki";
                    break;
                case 8:
                    mediaType = "HagakiK";
                    break;
                case 3:
                    mediaType = "PhotoPaperProPlatinum";
                    break;
                case 4:
                    mediaType = "PhotoPaperPlusSemi-gloss";
                    break;
                case 13:
                    mediaType = "OtherHighQualityPaper";
                    break;
                case 9:
                    mediaType = "PhotoPaperProLuster";
                    break;
                case 10:
                    mediaType = "PhotoPaperProCrystalGrade";
                    break;
            }
            bundle.putString("media_type", mediaType);
            String mediaSize = null;
            switch (instance.printer.getCopyPaperSize()) {
                case 2:
                    mediaSize = "A4";
                    break;
                case 6:
                    mediaSize = "A5";
                    break;
                case 18:
                    mediaSize = "A6";
                    break;
                case 5:
                    mediaSize = "B5";
                    break;
                case 14:
                    mediaSize = "B4";
                    break;
                case 15:
                    mediaSize = "A3";
                    break;
                case 7:
                    mediaSize = "5x7";
                    break;
                // Codes 3 and 10 are both reported as 4x6.
                case 3:
                case 10:
                    mediaSize = "4x6";
                    break;
                case 1:
                    mediaSize = "Letter";
                    break;
                case 16:
                    mediaSize = "Ledger";
                    break;
                case 12:
                    mediaSize = "Legal";
                    break;
                case 17:
                    mediaSize = "Executive";
                    break;
                case 19:
                    mediaSize = "Oficio";
                    break;
                case 20:
                    mediaSize = "B-Oficio";
                    break;
                case 21:
                    mediaSize = "M-Oficio";
                    break;
                case 22:
                    mediaSize = "Foolscap";
                    break;
                case 13:
                    mediaSize = "Square_127x127mm";
                    break;
                case 23:
                    mediaSize = "Legal_India";
                    break;
                case 4:
                    mediaSize = "L";
                    break;
                case 8:
                    mediaSize = "2L";
                    break;
                case 9:
                    mediaSize = "Hagaki";
                    break;
                case 11:
                    mediaSize = "Card";
                    break;
            }
            bundle.putString("media_size", mediaSize);
            bundle.putString("color_mode", instance.colorMode ? "color" : "mono");
            String mag = null;
            // Magnification code 1, ZOOM in the request, is reported as manual here.
            switch (instance.printer.getCopyMagnification()) {
                case 3:
                    mag = "auto";
                    break;
                case 2:
                    mag = "fixed";
                    break;
                case 1:
                    mag = "manual";
                    break;
            }
            bundle.putString("magnification", mag);
            String density = null;
            switch (instance.printer.getCopyDensity()) {
                case 2:
                    density = "auto";
                    break;
                case 1:
                    density = "manual";
                    break;
            }
            bundle.putString("intensity", density);
            String quality = null;
            switch (instance.printer.getCopyQuality()) {
                case 1:
                    quality = "draft";
                    break;
                case 2:
                    quality = "standard";
                    break;
                case 3:
                    quality = "high";
                    break;
                case 4:
                    quality = "economy";
                    break;
            }
            bundle.putString("quality", quality);
            AnalyticsTracker.logBundleEvent(
                    "ij_copy",
                    bundle
            );
            instance.printCount = 0;
        }

    }

    /**
     * Start buttons. They are disabled while a job runs or when settings conflict, and onResume
     * and resetCopyState set them again.
     */
    public TextView colorCopyButton;
    public TextView monochromeCopyButton;

    /**
     * Shared AnalyticsEvent instance, assigned in onCreate and null before that.
     */
    public AnalyticsEvent usageLogger = null;
    public boolean colorMode;

    /**
     * Mirrors the remember-password checkbox preference. Message 11 reads it.
     */
    public boolean rememberPassword;
    /**
     * Highest page already counted as a Copy event for the current job. startCopyJob and onCreate
     * set it to 1.
     */
    public int lastCopiedPage;
    /**
     * Number of Copy events counted since the last sendCopyLog or reset.
     */
    public int printCount;

    /**
     * Set by serviceConnection when binding completes. The worker requires it to be non-null.
     */
    public CopyService copyService;
    public boolean serviceBound;
    /**
     * Result of bindService, so onDestroy unbinds only when the bind call succeeded.
     */
    private boolean bindRequested;

    /**
     * Current worker. resetCopyState and onDestroy set its cancelled flag and then drop it, so the
     * old thread stops at its next check.
     */
    public CopyThread copyThread;

    /**
     * Loader for the model's default settings. onResume also uses it to recompute conflicts.
     */
    public CLSSGetCopySettings copySettingsLoader;
    /**
     * Setting model whose selections onResume set from the printer and whose conflict flags drive
     * the list and the buttons.
     */
    public CLSSCopySettings copySettings;
    /**
     * Records which setting keys the model supports: 1 size, 2 paper type, 3 magnification, 6
     * density and 8 quality. Keys 4, 5 and 7 are the sub-settings of magnification and density.
     */
    public SparseBooleanArray supportedSettings;
    /**
     * Display names, indexed by the matching index fields that onResume gets from selectByValue.
     */
    public String[] paperSizeStrings;
    public String[] paperTypeStrings;
    public String[] magnificationStrings;
    public String[] fixMagnificationStrings;
    public String[] densityStrings;
    public String[] qualityStrings;
    public int paperSizeIndex;
    public int paperTypeIndex;
    public int magnificationIndex;
    public int fixMagnificationIndex;
    public int densityIndex;
    public int qualityIndex;
    /**
     * Hash read from the printer by message 8 and saved back by message 11 when remembering is on.
     */
    public String passwordHash;
    /**
     * Set when a stored hash was handed to the worker, so a rejection prompt says the password
     * changed.
     */
    public boolean passwordChanged;

    public EventLogger eventLogger;

    /**
     * Job state shared with messageHandler: 1 after reset, 2 while preparing, 3 while copying, 6
     * after an error and 7 when completed. Back works only at 1.
     */
    public int copyState = 1;

    /**
     * Copy view model from CopyViewModelFactory. Its use case gets the printer in onCreate and is
     * released in onDestroy.
     */
    public CopyViewModel viewModelPlaceholder;
    public PrinterViewModel printerViewModelPlaceholder;


    /**
     * Builds the screen once: toolbar, settings entry, printer, copy-settings model and support
     * flags, then binds CopyService and wires the view models and observers. Selections and the
     * settings list are rebuilt in onResume instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ij_copy);

        eventLogger = new EventLoggerBuilder(getApplication()).build();
        eventLogger.log(EventType.COPY_SCREEN_OPENED);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n101_2_func_remotecopy_title);
        setSupportActionBar(toolbar);

        LinearLayout changeSetting = findViewById(R.id.id_copy_change_setting);
        changeSetting.setVisibility(View.VISIBLE);

        LayoutHelper.setup(
                changeSetting,
                R.drawable.id0111_08_1,
                R.drawable.id1001_04_1,
                R.string.n7_27_modify_settings,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // To Copy setting
                        Intent intent = IntentHelper.createIntent(
                                getIntent());
                        intent.setClass(IJCopyActivity.this, IJCopySettingActivity.class);
                        // REQUEST_SETTINGS makes onActivityResult refresh the view model's latest
                        // data on return.
                        startActivityForResult(intent, REQUEST_SETTINGS);
                    }
                }
        );

        printerManager = new PrinterManager(this, REQUEST_NONE);

        printer = printerManager.getPrinter();
        // A missing printer stops the screen with a RuntimeException, as in onResume and the
        // password messages.
        if (printer == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }

        AnalyticsTracker.logPrinterEvent("copy_screen_open", printer);

        // Each opening of the screen sets the copy count back to 1 and tells listeners.
        printer.setCopyCopies(1);
        printerCallbacks.notifyPrinterChanged(printer);

        // Default settings depend on the model name and the letter-model flag, and a null result
        // throws.
        copySettingsLoader = new CLSSGetCopySettings(printer.getModelName(), printer.isLetterModel());
        copySettings = copySettingsLoader.getDefaultSettings();
        if (copySettings == null) {
            throw new RuntimeException("settings cannot be null");
        }
        // Only keys 1, 2, 3, 6 and 8 are recorded. SparseBooleanArray.get returns false for any
        // other key.
        supportedSettings = new SparseBooleanArray();
        supportedSettings.append(1,
                copySettings.supports(1));
        supportedSettings.append(2,
                copySettings.supports(2));
        supportedSettings.append(3,
                copySettings.supports(3));
        supportedSettings.append(6,
                copySettings.supports(6));
        supportedSettings.append(8,
                copySettings.supports(8));
        paperSizeStrings = copySettings.getSupportedPaperSizeStrings(this);
        paperTypeStrings = copySettings.getSupportedPaperTypeStrings(this);
        magnificationStrings = copySettings.getSupportedMagnificationStrings(this);
        fixMagnificationStrings = copySettings.getSupportedFixedMagnificationStrings(this);
        densityStrings = copySettings.getSupportedDensityStrings(this);
        qualityStrings = copySettings.getSupportedQualityStrings(this);

        // BIND SERVICE
        bindRequested = bindService(new Intent(this, CopyService.class), serviceConnection, BIND_AUTO_CREATE);

        usageLogger = AnalyticsEvent.getInstance();
        // Job counters start fresh for this activity instance.
        lastCopiedPage = 1;
        printCount = 0;
        colorMode = false;

        ConnectionRepository connectionRepository = new ConnectionRepository(this);
        RepositoryAdapter connectionRepoAdapter = new RepositoryAdapter(connectionRepository);

        DeviceRepository deviceRepository = new DeviceRepository();
        RepositoryAdapter deviceRepoAdapter = new RepositoryAdapter(deviceRepository);

        CopyUseCase useCase = new CopyUseCase(connectionRepoAdapter, deviceRepoAdapter);
        ViewModelProvider.Factory factory = new CopyViewModelFactory(useCase);
        ViewModelProvider provider = new ViewModelProvider(this, factory);
        viewModelPlaceholder = provider.get(CopyViewModel.class);

        printerViewModelPlaceholder = new ViewModelProvider(this).get(PrinterViewModel.class);

        CopyViewModel copyViewModel = viewModelPlaceholder;
        IjCsPrinterExtension printer = this.printer;
        // The printer is handed to the use case here. This is paired with useCase.release() in
        // onDestroy.
        copyViewModel.useCase.setConnection(printer, 3);

        // Observers
        CopyViewModel cv = viewModelPlaceholder;
        Objects.requireNonNull(cv);
        // This LiveData is built from the use case's copy state at this moment, so observer 0
        // receives that one value.
        new MutableLiveData<>(cv.useCase.getCopyState()).observe(this, new CopyLiveDataObserver(
                IJCopyActivity.this,
                0
        ));

        // Observers 0 to 4 share one class and are told apart by the number given here.
        viewModelPlaceholder.copyStatus.observe(this, new CopyLiveDataObserver(
                IJCopyActivity.this,
                1
        ));

        PrinterViewModel pv = printerViewModelPlaceholder;
        pv.printerState.observe(this, new CopyLiveDataObserver(
                IJCopyActivity.this,
                2
        ));

        pv.printerError.observe(this, new CopyLiveDataObserver(
                IJCopyActivity.this,
                3
        ));

        pv.printerInfo.observe(this, new CopyLiveDataObserver(
                IJCopyActivity.this,
                4
        ));
    }

    @Override
    public void onDestroy() {
        // Unbinds only if bindService succeeded.
        if (bindRequested) {
            unbindService(serviceConnection);
            bindRequested = false;
        }
        serviceBound = false;
        // A running job is abandoned: the worker is flagged cancelled and the power-save cancel
        // for its connection type is stopped.
        if (copyThread != null) {
            copyThread.cancelled = true;
            copyThread = null;
            if (printer.getConnectionType() == 2) {
                PowerSaveCanceller.stopWifiDirect("copy_via_wifi_direct");
            } else {
                PowerSaveCanceller.stopWifi("copy_via_wifi");
            }
            // The copy lock is released too, as resetCopyState does, so a later copy can start.
            CopyCounter.reset();
        }
        // Queued worker messages are dropped, so none of them reach the views of a destroyed
        // activity.
        messageHandler.removeCallbacksAndMessages(null);

        CopyViewModel copyViewModel = viewModelPlaceholder;
        copyViewModel.useCase.release();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only these four dialogs are closed on pause. The progress, password and copying dialogs
        // stay, so a running job keeps its dialogs.
        dismissAlertDialog();
        dismissSecondaryDialog();

        if (pauseDialog != null) {
            if (pauseDialog.isShowing()) {
                pauseDialog.dismiss();
            }
            pauseDialog = null;
        }
        if (pauseSecondaryDialog != null) {
            if (pauseSecondaryDialog.isShowing()) {
                pauseSecondaryDialog.dismiss();
            }
            pauseSecondaryDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ScreenTracker.trackScreen("RemoteCopy");
        AnalyticsTracker.logEvent("RemoteCopy");

        // The stored printer is loaded and compared. A different printer recreates the screen and
        // skips the rest of this method.
        PrinterInfoLoader copySettingsHolder = new PrinterInfoLoader(this);
        BasePrinter currentPrinter = copySettingsHolder.load();

        boolean printerChanged = !printer.equals(currentPrinter);
        if (printerChanged) {
            recreateForPrinterChange();
            return;
        }

        // printer is fetched again so that edits made on the settings screen are seen.
        printer = printerManager.getPrinter();
        if (printer == null) {
            throw new RuntimeException("mPrinter cannot be null");
        }

        // Each supported setting selects the printer's value and records its index for display.
        // Unsupported settings have all their choices deselected.
        if (supportedSettings.get(1)) {
            paperSizeIndex = copySettings.selectByValue(1,
                    printer.getCopyPaperSize());
        } else {
            copySettings.deselectAll(1);
        }
        if (supportedSettings.get(2)) {
            paperTypeIndex = copySettings.selectByValue(2,
                    printer.getCopyPaperType());
        } else {
            copySettings.deselectAll(2);
        }
        if (supportedSettings.get(3)) {
            int mag = printer.getCopyMagnification();
            magnificationIndex = copySettings.selectByValue(
                    3,
                    mag);
            // Magnification 2 enables the fixed sub-setting (key 4) and 1 enables the manual
            // sub-setting (key 5). The other sub-setting is deselected.
            boolean fixEnabled = (mag == 2);
            boolean manualEnabled = (mag == 1);

            if (manualEnabled) {
                copySettings.selectByValue(
                        5,
                        1);
            } else {
                copySettings.deselectAll(5);
            }
            if (fixEnabled) {
                fixMagnificationIndex = copySettings.selectByValue(
                        4,
                        printer.getCopyFixMagnification());
            } else {
                copySettings.deselectAll(4);
            }
        } else {
            copySettings.deselectAll(3);
        }

        if (supportedSettings.get(6)) {
            int density = printer.getCopyDensity();
            densityIndex = copySettings.selectByValue(6,
                    density);
            // Density 1 enables the manual density sub-setting, key 7.
            boolean manualEnabled = density == 1;

            if (manualEnabled) {
                copySettings.selectByValue(
                        7,
                        1);
            } else {
                copySettings.deselectAll(7);
            }
        } else {
            copySettings.deselectAll(6);
        }

        if (supportedSettings.get(8)) {
            qualityIndex = copySettings.selectByValue(8,
                    printer.getCopyQuality());
        } else {
            copySettings.deselectAll(8);
        }

        try {
            // Conflicts are recomputed from the new selections before the buttons and the list
            // read them. A CLSS_Exception leaves them as they were.
            copySettingsLoader.updateConflicts(copySettings);

        } catch (CLSS_Exception e) {
            // Conflicts are left unchanged.
        }

        monochromeCopyButton = (TextView) findViewById(R.id.id_copy_monochrome_copy_button);
        colorCopyButton = (TextView) findViewById(R.id.id_copy_color_copy_button);

        // Copy function is disabled when conflict/warning settings exist.
        if (copySettings.hasAnyConflict()) {
            monochromeCopyButton.setEnabled(false);
            colorCopyButton.setEnabled(false);
        } else {
            monochromeCopyButton.setEnabled(true);
            colorCopyButton.setEnabled(true);

        }
        // Listeners are attached anew on every resume.
        monochromeCopyButton.setOnClickListener(new MonochromeClickListener(IJCopyActivity.this));

        colorCopyButton.setOnClickListener(new ColorClickListener(IJCopyActivity.this));

        // The list is rebuilt on each resume, with rows for copies, size, media, magnification,
        // density and quality in that order.
        CopySettingsAdapter adapter = new CopySettingsAdapter(this, true);
        adapter.addItem(getString(R.string.n7_12_copies),
                String.format(getString(R.string.n7_14_copies_copy),
                        printer.getCopyCopies()));
        // If size is unsupported, paperSizeIndex keeps its earlier value, which starts at 0.
        adapter.addItem(getString(R.string.n7_7_size), paperSizeStrings[paperSizeIndex]);
        adapter.addItem(getString(R.string.n7_8_media), paperTypeStrings[paperTypeIndex]);

        // The magnification row shows the fixed choice name, the manual percentage, or the mode
        // name, whichever applies first in that order.
        if (copySettings.useFixMagnification()) {
            adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                    fixMagnificationStrings[fixMagnificationIndex]);
        } else if (copySettings.useManualMagnification()) {
            // For a default locale whose ISO3 language is "tur", the percent string goes before
            // the number. For other locales it goes after it.
            boolean turkish = Locale.getDefault().getISO3Language().equals("tur");
            if (turkish) {
                adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                        getString(R.string.n109_27_percent) +
                                String.valueOf(printer.getCopyManualMagnification()));
            } else {
                adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                        String.valueOf(printer.getCopyManualMagnification()) +
                                getString(R.string.n109_27_percent));
            }
        } else {
            adapter.addItem(getString(R.string.n108_2_setting_title_magnification),
                    magnificationStrings[magnificationIndex]);
        }
        // Manual density shows the stored value, without the +5 shift that startCopyJob adds.
        if (copySettings.useManualDensity()) {
            adapter.addItem(getString(R.string.n108_5_setting_value_density),
                    String.valueOf(printer.getCopyManualDensity()));
        } else {
            adapter.addItem(getString(R.string.n108_5_setting_value_density),
                    densityStrings[densityIndex]);
        }

        adapter.addItem(getString(R.string.n109_16_setting_title_quality),
                qualityStrings[qualityIndex]);

        if (supportedSettings.get(1)) {
            // The first argument follows the order in which rows were added, with copies at 0. The
            // magnification row marks any conflict in keys 3, 4 or 5, and the density row any
            // conflict in keys 6 or 7.
            adapter.setConflict(1,
                    copySettings.hasConflict(1));
        } else {
            // An unsupported setting disables its row instead of marking a conflict.
            adapter.setItemEnabled(1, false);
        }
        if (supportedSettings.get(2)) {
            adapter.setConflict(2,
                    copySettings.hasConflict(2));
        } else {
            adapter.setItemEnabled(2, false);
        }
        if (supportedSettings.get(3)) {
            adapter.setConflict(3,
                    copySettings.hasConflict(3)
                            || copySettings.hasConflict(4)
                            || copySettings.hasConflict(5));
        } else {
            adapter.setItemEnabled(3, false);
        }
        if (supportedSettings.get(6)) {
            adapter.setConflict(4,
                    copySettings.hasConflict(6)
                            || copySettings.hasConflict(7));
        } else {
            adapter.setItemEnabled(4, false);
        }
        if (supportedSettings.get(8)) {
            adapter.setConflict(5,
                    copySettings.hasConflict(8));
        } else {
            adapter.setItemEnabled(5, false);
        }

        // Update adapter.
        adapter.notifyDataSetChanged();

        ListView list = findViewById(R.id.id_copy_copy_setting_list);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.requestFocus();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new SettingItemClickListener(IJCopyActivity.this));
    }

    /*
     * Screen operation
     */

    @Override
    public void onPermissionResult(int reqId, @Nullable String[] denied) {
        // A null denied array means nothing was refused, so the copy that asked is started again.
        // Any refusal shows the option dialog instead.
        if (denied == null) {
            // OK, check again
            switch (reqId) {
                case REQUEST_CONNECT:
                    startMonochromeCopy();
                    break;
                case REQUEST_CONNECT_COLOR:
                    startColorCopy();
                    break;
                default:
                    break;
            }
        } else {
            // Denied
            showOptionDialog(true, false);
        }
    }

    /**
     * Service connection for CopyService.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is CopyService's LocalBinder, so the service object is used directly in
            // this process.
            CopyService.LocalBinder binder = (CopyService.LocalBinder) service;
            copyService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // copyService keeps its last value after a disconnect, and only the flag changes.
            serviceBound = false;
        }

    };

    @Override
    public void onBackPressed() {
        // Back is ignored whenever copyState is not 1, that is while a job runs or its result is
        // still shown.
        if (copyState == 1) {
            super.onBackPressed();
        }
    }

    /**
     * Resets status.
     *
     * @param context Activity instance.
     */
    public static void resetCopyState(IJCopyActivity context) {
        // Returns to state 1: the worker is flagged cancelled and dropped, queued messages are
        // removed, the buttons are enabled, the power-save cancel is stopped, printCount is set to
        // zero and CopyCounter is reset, so startCopyJob can run again.
        if (context.copyThread != null) {
            context.copyThread.cancelled = true;
            context.copyThread = null;
        }
        // Removing messages that are already queued keeps late progress or error messages from the
        // old worker from redrawing the reset screen.
        context.messageHandler.removeCallbacksAndMessages(null);
        context.copyState = 1;

        context.monochromeCopyButton.setEnabled(true);
        context.colorCopyButton.setEnabled(true);

        if (context.printer.getConnectionType() == 2) {
            PowerSaveCanceller.stopWifiDirect("copy_via_wifi_direct");
        } else {
            PowerSaveCanceller.stopWifi("copy_via_wifi");
        }
        // printCount is set to zero without logging. Callers that want the summary call
        // sendCopyLog first, as message 3 does.
        context.printCount = 0;
        CopyCounter.reset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen posts the use case's latest data. The list itself is
        // rebuilt by onResume.
        if (requestCode == REQUEST_SETTINGS) {
            CopyViewModel copyViewModel = viewModelPlaceholder;
            copyViewModel.latestData.postValue(copyViewModel.useCase.getLatestData());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets the window's pixel format to 32-bit RGBA.
        getWindow().setFormat(PixelFormat.RGBA_8888);

    }
}
