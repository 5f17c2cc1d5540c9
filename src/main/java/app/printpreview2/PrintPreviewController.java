/*
 * Decides and runs, one at a time, the steps between the print button and the end of a print job
 * in the print preview screen. updateFlags turns the job, print settings and authentication state
 * into bits in the static pendingFlags set; showNext then pops the first set bit in flagOrder
 * order and either shows a dialog, switches the screen, or calls switchState. switchState swaps in
 * a job state object (JobEventListener) and sets accessibility and refresh on the preview. The
 * flag set and the registrar are static, so they are shared by every controller instance, while
 * currentState and the saved settings belong to one instance.
 */
package app.printpreview2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.KeyWifiListener;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import app.analytics.AnalyticsLogger;
import appinfo.AppInfoService;
import app.blocking.BlockKeyManager;
import app.concurrent.JobEventListener;
import app.concurrent.ReaderHelper;
import app.cpc.ContentsDownloadRequest;
import app.di2.AppModule;
import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog3.DialogUtils;
import app.dialog3.NavigateToCpwDialog;
import app.dialogbase.BaseDialogFragment;
import app.lantedor.CanonDevice;
import app.measurement.RequestBuilder;
import app.model.ModeSelector;
import l7.ScreenRouter;
import app.network.NetworkRouter;
import app.print.PrintRenderManager;
import app.prefs.CountryStatusMessages;
import printer.Printer;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.discovery2.PrinterDeviceInfo;
import app.printpreview.PrintPreviewFragment;
import app.printpreview.ShowProgressTask;
import app.settings.SettingsIntents;
import app.version.AppVersionUtil;
import app.version.DocumentTypes;
import app.viewmodel2.AppInfoViewModel;
import app.viewmodel2.TripleEventViewModel;
import print.ui.PrintUiState;
import printer.registration.PrinterRegistrar;
import rendering.RenderingIndicator;
import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;
import timeouts.TimeoutUtils;
import wifisetup.DeviceStore;
import wifisetup.WifiUtil;

public final class PrintPreviewController {
    /**
     * Priority order for showNext: the earliest entry whose bit is set in pendingFlags is handled
     * first. For example, with 256, 131072 and 65536 set, successive showNext calls handle 256,
     * then 131072, then 65536.
     */
    public static final int[] flagOrder = {16777216, 1, 256, 1024, 2048, 512, 1048576, 131072, 33554432, 262144,
            524288, 65536, 2};

    /**
     * Bit set of steps still to run, shared statically. Zero means nothing is queued, and
     * isFlagSet(0) tests exactly that.
     */
    public static int pendingFlags = 0;

    /**
     * ORs the bit in, so adding a flag that is already set changes nothing.
     */
    public static void addFlag(final int flag) {
        pendingFlags |= flag;
    }

    /**
     * Leaves only 65536 queued, so the next showNext takes the restore-and-return-to-idle path.
     * The cancel paths rely on this.
     */
    public static void resetFlags() {
        pendingFlags = 0;
        addFlag(65536);
    }

    /**
     * Rebuilds pendingFlags from scratch for a print attempt. It returns with an empty set when
     * there is no job state. With bNeedAuth false, preparePrint is always true, and the set ends
     * with 65536. With bNeedAuth true, the set ends with 1048576, 524288 and 2.
     */
    public static void updateFlags(final boolean bNeedAuth) {
        pendingFlags = 0;

        // Every later test reads from this job snapshot. When it is null, pendingFlags stays 0 and
        // showNext falls to its default branch.
        PrintJobState job = PrintJobState.instance;
        if (job == null) {
            return;
        }

        // preparePrint is false only when auth is needed, the job is not cloud-only, and it is
        // non-local, already printing, or cancel is enabled. Example: bNeedAuth true, local job,
        // not printing, cancel off gives preparePrint true.
        boolean preparePrint = !(bNeedAuth && !job.isCloudOnly() && (!job.isLocal
                || PrintRenderManager.getInstance().isPrinting()
                || PrintUiState.isCancelEnabled()));

        // notGenie is false only when preparePrint holds and the preview method equals "Genie". So
        // when preparePrint is false, notGenie is always true.
        boolean notGenie = !(preparePrint && "Genie".equals(job.getPreviewMethod()));

        // An oversized document queues only the size alert and 65536, then returns early. None of
        // the auth or print flags below are added.
        if (preparePrint && notGenie && !DocumentTypes.isSizeAllowed(DocumentTypes.getTotalSize())) {
            addFlag(16777216);
            addFlag(65536);
            return;
        }

        // A EULA update queues flag 1, which showNext handles by switching to the cloud EULA web
        // view.
        if (preparePrint && notGenie && AppVersionUtil.isEulaUpdateRequired()) {
            addFlag(1);
        }

        if (preparePrint && notGenie) {
            addFlag(256);
        }

        // Flag 512 is queued only in "Secured" job mode. It is queued when the user must be
        // checked each time, or when the stored document name, user and password fail
        // isValidSecuredJob.
        boolean secured = false;
        if (bNeedAuth) {
            CNMLPrintSetting settings = SettingsApplier.currentSetting;
            // Each block re-reads the shared current setting and tolerates null, in which case
            // that flag is not queued.
            if (settings != null && "Secured".equals(settings.getValue("JobExecMode"))) {
                secured = "On".equals(settings.getValue("CheckUserWhenSecured"))
                        || !isValidSecuredJob(
                        settings.getValue("DocumentName"),
                        settings.getValue("UserName"),
                        settings.getValue("SecuredPassword"));
            }
        }
        if (secured) {
            addFlag(512);
        }

        // Flag 1024 is queued under job-account management when authentication is forced at print
        // time, or when the stored ID and password fail isValidJobAccount.
        boolean jobAccount = false;
        if (bNeedAuth) {
            CNMLPrintSetting settings = SettingsApplier.currentSetting;
            if (settings != null && "ManagementJobAccount".equals(settings.getValue("UserManagement"))) {
                jobAccount = "On".equals(settings.getValue("AuthenticateWhenPrint"))
                        || !isValidJobAccount(
                        settings.getValue("JobAccountID"),
                        settings.getValue("JobAccountPassword"));
            }
        }
        if (jobAccount) {
            addFlag(1024);
        }

        // Flag 2048 needs both user-authentication management and AuthenticateWhenPrint "On".
        // Stored credentials are not checked here.
        boolean userAuth = false;
        if (bNeedAuth) {
            CNMLPrintSetting settings = SettingsApplier.currentSetting;
            if (settings != null && "ManagementUserAuthentication".equals(settings.getValue("UserManagement"))
                    && "On".equals(settings.getValue("AuthenticateWhenPrint"))) {
                userAuth = true;
            }
        }
        if (userAuth) {
            addFlag(2048);
        }

        // Flag 33554432 leads to the out-of-service or maintenance check in showNext. It is queued
        // only alongside the preview-preparation flags.
        if (preparePrint && notGenie) {
            addFlag(33554432);
        }

        // The preparation state is chosen by notGenie: 131072 leads to switchState(101) and 262144
        // leads to switchState(102). Exactly one of them is queued whenever preparePrint holds.
        if (preparePrint) {
            if (notGenie) {
                addFlag(131072);
            } else {
                addFlag(262144);
            }
        }

        // With auth needed, the reconnect check (1048576) and the print state (524288) are both
        // queued. flagOrder runs the reconnect check first.
        if (bNeedAuth) {
            addFlag(1048576);
            addFlag(524288);
        }

        // The final step is 2 (post-print handling) when auth was needed, otherwise 65536 (restore
        // and go idle).
        if (bNeedAuth) {
            addFlag(2);
        } else {
            addFlag(65536);
        }
    }

    /**
     * Accepts an ID that is non-empty and passes isMatch with the alphanumeric class. The password
     * must be an integer from 0 to 9999999 or empty. Example: "1234567" passes, while "12345678"
     * is parsed as 12345678, which is over the limit and fails.
     */
    public static boolean isValidJobAccount(String id, String password) {
        boolean valid = false;

        // The password is examined only after the ID passes. An invalid ID returns false straight
        // away.
        if (!CNMLJCmnUtil.isEmpty(id) && CNMLJCmnUtil.isMatch(id, "a-zA-Z0-9")) {
            valid = true;
        }

        boolean numeric = false;
        if (valid) {
            try {
                // Integer.parseInt throws NumberFormatException on non-digits, on values past the
                // int range and on null, which the catch below turns into "not numeric".
                int value = Integer.parseInt(password);
                numeric = value >= 0 && value <= 9999999;
            } catch (NumberFormatException nfe) {
                numeric = false;
            }

            // An empty password is accepted as an alternative to a numeric one.
            if (!numeric) {
                numeric = CNMLJCmnUtil.isEmpty(password);
            }
        }

        return numeric && valid;
    }

    /**
     * All three values must be non-empty, and the password must parse to an integer from 0 to
     * 9999999. Example: "0012" parses to 12 and passes, "abc" throws and fails, "-1" parses but is
     * below zero and fails.
     */
    public static boolean isValidSecuredJob(String name, String user, String password) {
        boolean valid = false;

        // An empty password fails here, unlike isValidJobAccount, which allows it.
        if (!CNMLJCmnUtil.isEmpty(name) && !CNMLJCmnUtil.isEmpty(user) && !CNMLJCmnUtil.isEmpty(password)) {
            valid = true;
        }

        if (valid) {
            try {
                int value = Integer.parseInt(password);
                valid = value >= 0 && value <= 9999999;
            } catch (NumberFormatException nfe) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Fixed list of paper size names. It is final, but the ArrayList itself can still be modified.
     */
    @NonNull
    public static final ArrayList<String> paperSizes = new ArrayList<>(Arrays.asList(
            "A4", "A3", "Letter", "Legal", "Ledger", "11x17", "B4", "A5", "B5"
    ));

    public boolean settingsChanged = false;

    public static boolean isPrintableAscii(String filePath, String printerName) {
        boolean result = filePath != null && filePath.length() > 0;
        return result && (printerName == null || printerName.length() <= 0
                || CNMLJCmnUtil.isMatch(printerName, "\\u0020-\\u007E"));
    }

    /**
     * Flag 0 asks whether the set is empty. Any other value is tested as a bit mask, so a value
     * with several bits is true if any of them is set.
     */
    public static boolean isFlagSet(int flag) {
        if (flag == 0) {
            return pendingFlags == 0;
        }
        return (pendingFlags & flag) != 0;
    }

    /**
     * Base for confirm-dialog listeners that need no action when the dialog appears, so onShown is
     * empty and final.
     */
    public abstract static class ConfirmDialogListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(final String tag, final AlertDialog dialog) {
        }
    }

    public abstract static class UserAuthDialog extends BaseDialogFragment implements ConfigDialog.ResultListener {
    }

    public abstract static class GuideDetailDialog extends BaseDialogFragment implements ConfigDialog.ResultListener {
    }

    public abstract static class ConfirmSecuredDialog extends BaseDialogFragment implements ConfigDialog.ResultListener {
    }

    public abstract static class PrintDialog extends BaseDialogFragment implements ConfigDialog.ResultListener {
    }

    public abstract static class JobAccountDialog extends PrintDialog {
    }

    public abstract static class AlertListenerDialog extends BaseDialogFragment implements ConfirmDialog.ResultListener {
    }

    /**
     * {@link ConfirmDialog} 用リスナ。
     */
    public final class RenderingAlertListener extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        /**
         * Nothing needs to happen when the rendering alert appears; only its dismissal matters.
         */
        @Override
        public final void onShown(final String tag, final AlertDialog dialog) {
        }

        /**
         * Handles only the rendering alert tag. Any other tag, or a null one, is ignored.
         */
        @Override
        public final void onDismissed(final int result, final String tag) {
            // A null tag returns at once, so tag.equals below cannot throw.
            if (tag == null) {
                return;
            }
            // After the alert closes, the preview is forced to refresh and redraw, and the setting
            // views are updated.
            if (tag.equals("PRINT_PREVIEW_ALERT_RENDERING")) {
                PrintPreviewController controller = PrintPreviewController.this;
                PrintPreviewFragment fragment = controller.printFragment;
                if (fragment != null) {
                    fragment.needsRefresh = true;
                    fragment.showPreviewImage();
                    controller.printFragment.updatePrintSettingViews();
                }
                // The clicked state is cleared whenever the fragment exists, so the print button
                // can be pressed again.
                if (controller.printFragment != null) {
                    controller.printFragment.setClickedState(false);
                }
            }
        }
    }

    /**
     * Shared view holder passed on to every state object created by switchState.
     */
    public final StatusViewHolder views;
    public final PrintPreviewFragment printFragment;

    public final boolean enabled;
    public final ContentsDownloadRequest contentsRequest;
    /**
     * Static, so each new controller replaces it for all instances. switchState(110) passes it to
     * PrintController.
     */
    public static PrinterRegistrar registrar;
    public PrintPreviewController(final StatusViewHolder views, final PrintPreviewFragment printFragment, final boolean enabled, final ContentsDownloadRequest contentsDownloadRequest, final PrinterRegistrar printerRegistrar) {
        this.views = views;
        this.printFragment = printFragment;
        this.enabled = enabled;
        this.contentsRequest = contentsDownloadRequest;
        PrintPreviewController.registrar = printerRegistrar;
    }

    /**
     * The active job state, or null while idle. switchState replaces it, and release and
     * cancelCurrentState read it.
     */
    public JobEventListener currentState = null;

    /**
     * Reports 100 (idle) when no state is active. This matches the id switchState uses to go idle,
     * so cancelCurrentState's switch sees idle as unknown and does nothing.
     */
    public final int currentStateId() {
        return currentState != null ? currentState.getStatus() : 100;
    }

    /**
     * Original values of settings that were changed for one print. They are keyed by setting name
     * and written back by restoreSettings.
     */
    public final HashMap savedSettings = new HashMap();

    /**
     * Does nothing when there is no current setting. Turning syncEnabled off marks the setting as
     * temporarily changed until restoreSettings turns it back on.
     */
    public final void saveSetting(final String key) {
        GeniePrintSetting settings = SettingsApplier.currentSetting;
        if (settings == null) {
            return;
        }

        settings.syncEnabled = false;
        // Only the first value saved for a key is kept. Saving MarginType twice therefore still
        // restores the value from before the first change.
        if (!savedSettings.containsKey(key)) {
            savedSettings.put(key, settings.getValue(key));
        }
    }

    /**
     * Writes every saved value back, empties the map and turns sync on again. With no current
     * setting it returns early, and the saved values are kept for a later call.
     */
    public final void restoreSettings() {
        GeniePrintSetting settings = SettingsApplier.currentSetting;
        if (settings == null) {
            return;
        }

        // Non-null keys are cast to String, matching what saveSetting stores.
        final Set keys = savedSettings.keySet();
        if (keys != null && keys.size() > 0) {
            for (Object obj : keys) {
                if (obj != null) {
                    String key = (String) obj;
                    settings.setValue(key, (String) savedSettings.get(key));
                }
            }
        }
        // Clearing means the next print starts with no stale originals.
        savedSettings.clear();
        settings.syncEnabled = true;
    }

    /**
     * Moves to a new job state by id: 110 print, 120 reconnect check, 100 idle, 101 and 102 the
     * two preview-preparation states. Other ids leave currentState unchanged.
     */
    public final void switchState(final int nextState) {
        JobEventListener oldState = currentState;

        switch (nextState) {
            // The print state can force the minimum margin. The old MarginType is saved first, so
            // restoreSettings can put it back.
            case 110: {
                currentState = new PrintController(views, printFragment, enabled, contentsRequest, PrintPreviewController.registrar);
                GeniePrintSetting setting = SettingsApplier.currentSetting;
                if (setting != null && PrintUiState.useMinimumMargin) {
                    saveSetting("MarginType");
                    setting.setValue("MarginType", "Min");
                }
                break;
            }
            case 120: {
                // Decide whether the Wi-Fi connection to the target printer has to be re-established.
                DeviceStore manager = DeviceStore.getInstance();
                String currentSsid;
                if (WifiUtil.isWifiConnected()) {
                    currentSsid = WifiUtil.getCurrentSsid();
                } else {
                    currentSsid = null;
                }
                String targetSsid;
                // On API 29 and above, the target SSID comes from the changed network's
                // suggestion. Below that it comes from DeviceStore.ssidOf. A missing network or
                // suggestion leaves it null.
                if (Build.VERSION.SDK_INT >= 29) {
                    DeviceStore.SavedNetwork target = manager.changedNetwork;
                    if (target != null) {
                        DeviceStore.Suggestion config = target.suggestion;
                        if (config != null) {
                            targetSsid = config.ssid;
                        } else {
                            targetSsid = null;
                        }
                    } else {
                        targetSsid = null;
                    }
                } else {
                    targetSsid = DeviceStore.ssidOf(manager.changedNetwork);
                }
                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                        "\u73fe\u5728\u306eSSID = " + currentSsid);
                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                        "\u5909\u66f4\u5f8cSSID = " + targetSsid);
                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                CNMLDevice targetDevice = manager.device;
                DeviceStore.ConnectionState status = DeviceStore.ConnectionState.NOT_NEED;
                // A reconnect is considered only when the stored device is the current default
                // device. Otherwise the store is reset and the status stays NOT_NEED.
                if (targetDevice != null && targetDevice.equals(defaultDevice)) {
                    if (targetSsid == null) {
                        CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                                "NOT_NEED\uff1a\u5909\u66f4\u5f8cSSID\u304cnull");
                    } else if (!manager.reconnectAllowed) {
                        CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                                "NOT_NEED\uff1a\u518d\u63a5\u7d9a\u304c\u7981\u6b62\u3055\u308c\u3066\u3044\u308b");
                    } else {
                        long lastSwitchTime = manager.lastSwitchTime;
                        // A past switch at least 900000 ms (15 minutes) old means no reconnect,
                        // and the store is reset. Example: a switch at time T checked at T+900000
                        // satisfies <= and resets. A lastSwitchTime of 0 skips this test.
                        if (lastSwitchTime > 0L && lastSwitchTime + 900000L <= System.currentTimeMillis()) {
                            CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                                    "NOT_NEED\uff1a\u524d\u56de\u306e\u5207\u308a\u66ff\u3048\u3088\u308a\u4e00\u5b9a\u6642\u9593\u4ee5\u4e0a\u7d4c\u904e\u3057\u3066\u3044\u308b");
                            manager.reset();
                        } else if (targetSsid.equals(currentSsid)) {
                            CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                                    "NOT_NEED\uff1a\u63a5\u7d9a\u4e2d\u306eSSID\u3068\u5909\u66f4\u5f8cSSID\u304c\u4e00\u81f4\u3057\u3066\u3044\u308b\u305f\u3081\u7d42\u4e86\uff08\u63a5\u7d9a\u6e08\u307f\uff09");
                        } else if (targetSsid.matches("DIRECT-[a-zA-Z0-9][a-zA-Z0-9]_Vendor10")) {
                            CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                                    "IMPOSSIBLE_DUE_TO_ONETIME_SSID\uff1a\u30cf\u30f3\u30c9\u30aa\u30fc\u30d0\u30fc\u3067Onetime SSID\u306b\u63a5\u7d9a\u3057\u3066\u3044\u305f\u305f\u3081\u7d42\u4e86");
                            status = DeviceStore.ConnectionState.IMPOSSIBLE_DUE_TO_ONETIME_SSID;
                        } else {
                            CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "canReconnect",
                                    "NEED\uff1a\u518d\u63a5\u7d9a\u304c\u5fc5\u8981");
                            status = DeviceStore.ConnectionState.NEED;
                        }
                    }
                } else {
                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "checkReconnectStatus",
                            "NOT_NEED\uff1a\u518d\u63a5\u7d9a\u306e\u5bfe\u8c61\u30c7\u30d0\u30a4\u30b9\u3067\u306f\u306a\u3044");
                    manager.reset();
                }
                // The result is handed to ShowProgressTask on the fragment's handler. This step
                // leaves no active state.
                printFragment.handler.post(new ShowProgressTask(printFragment, status));
                currentState = null;
                break;
            }
            // Idle: the setting views are refreshed, and needsRefresh is set true just below.
            case 100: {
                printFragment.updatePrintSettingViews();
                currentState = null;
                break;
            }
            // Each preparation state gets a fresh object built from the same views and fragment.
            case 101: {
                currentState = new PrintStatusController(views, printFragment);
                break;
            }
            case 102: {
                currentState = new PrintStatusPresenter(views, printFragment);
                break;
            }
            default:
                break;
        }

        // needsRefresh is true only when going idle (100). Every other id clears it.
        if (printFragment != null) {
            printFragment.needsRefresh = nextState == 100;
        }

        // While a new state is active, accessibility is turned off on the status text.
        if (currentState != null) {
            currentState.onPause();
            views.setTextAccessibility(false);
        }

        // Accessibility comes back only when the previous state is left and no new state replaces
        // it.
        if (oldState != null) {
            oldState.onStart();
            if (currentState == null) {
                views.setTextAccessibility(true);
            }
        }
    }

    /** Whether the next steps count on a cloud rendering. */
    public final void setUseCloudRendering(final boolean use) {
        RenderingIndicator.isCloudRendering = use;
    }

    /**
     * Drops the current state when the screen goes: a print state's timers and tracking stop. The
     * queued steps are static and stay for the next controller (the cloud EULA screen returns to
     * them).
     */
    public final void release() {
        if (currentState instanceof PrintController) {
            PrintController controller = (PrintController) currentState;
            controller.stopTracking();
            controller.stopPrintingTimer10min();
            controller.stopPrintingTimer5min();
            controller.stopTrackingDoTimer();
        }
        currentState = null;
    }

    /**
     * INVISIBLE keeps the layout space of the progress view. A missing view is skipped.
     */
    public final void setProgressVisible(final boolean visible) {
        View topFrame = this.views.previewProgress;
        if (topFrame != null) {
            topFrame.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Switches the fragment to the job's current preview mode and returns true. It returns false,
     * doing nothing, when the fragment or job state is missing.
     */
    public final boolean updateConnectionStatus() {
        PrintJobState job = PrintJobState.instance;
        if (printFragment != null && job != null) {
            printFragment.switchToFragment(job.currentPreviewMode);
            return true;
        }
        return false;
    }

    /**
     * Logs a screen view, then either asks for confirmation or starts the intent directly.
     */
    public static void launchReview(final PrintPreviewController controller, final Intent intent, final FragmentActivity activity) {
        AnalyticsLogger.logScreenView("LaunchReview");

        Context appContext = MyApplication.getAppContext();
        Dialog dialog = null;
        // In lock-task mode a yes/no dialog is built with LockTaskCallback, and the intent is not
        // started here.
        if (SettingsIntents.isLockTaskMode(appContext)) {
            dialog = DialogUtils.createYesNoDialog(
                    appContext,
                    String.format(
                            appContext.getString(R.string.print_preview_controller_text_418),
                            appContext.getString(R.string.print_preview_controller_text_41a),
                            appContext.getString(R.string.print_preview_controller_title),
                            appContext.getString(R.string.print_preview_controller_text_41a)),
                    new LockTaskCallback(controller, activity));
        }

        // When the dialog was shown the method stops here, so the activity start and status update
        // are skipped.
        if (dialog != null) {
            dialog.show();
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            //noinspection ResultOfMethodCallIgnored
            uri.getScheme();
        }

        // The intent is started first, then the fragment is switched to the job's preview mode.
        activity.startActivity(intent);
        controller.updateConnectionStatus();
    }

    /**
     * Returns true only when it shows a new rendering alert. It returns false for other activity
     * types, for a source with no message, or when the alert is already showing.
     */
    public final boolean showRenderingAlert(final FragmentActivity activity) {
        if (!(activity instanceof MainActivity)) {
            return false;
        }

        // A sourceKind of 0 from the render manager falls back to the job's preview method:
        // "Cloud" gives 1, "Genie" gives 2, anything else stays 0.
        int sourceKind = TimeoutUtils.sourceKind(PrintRenderManager.getInstance().previewSource);
        if (sourceKind == 0) {
            String role = PrintJobState.instance.getPreviewMethod();
            if ("Cloud".equals(role)) {
                sourceKind = 1;
            } else if ("Genie".equals(role)) {
                sourceKind = 2;
            } else {
                sourceKind = 0;
            }
        }

        // Only kinds 1 and 2 have a message. Kind 0 or a missing app context leaves source empty,
        // and the method returns false.
        String source = "";
        Context context = MyApplication.getAppContext();
        if (context != null) {
            if (sourceKind == 1) {
                source = context.getString(R.string.print_preview_controller_source);
            } else if (sourceKind == 2) {
                source = context.getString(R.string.print_preview_controller_source_1ef);
            }
        }

        if (CNMLJCmnUtil.isEmpty(source)) {
            return false;
        }

        MainActivity main = (MainActivity) activity;
        FragmentManager fragmentManager = main.getSupportFragmentManager();
        // The fragment tag prevents a second alert. The listener's onDismissed refreshes the
        // preview.
        if (fragmentManager.findFragmentByTag("PRINT_PREVIEW_ALERT_RENDERING") == null) {
            RenderingAlertListener listener = new RenderingAlertListener();
            ConfirmDialog.newWithMessages(
                    listener,
                    source,
                    activity.getString(R.string.ok),
                    null).showDialog(fragmentManager, "PRINT_PREVIEW_ALERT_RENDERING");
            return true;
        }

        return false;
    }

    /**
     * Pops one step: it finds the highest-priority set flag, clears its bit, and performs that
     * step. It returns true when nothing was left waiting on the user (handled false), and the
     * fragment's clicked state mirrors handled.
     */
    public final boolean showNext(final FragmentActivity activity) {
        // If no flag is set, flag stays 0 and the default branch restores settings, goes idle and
        // logs the unknown flag.
        int flag = 0;
        for (final int order : flagOrder) {
            if (isFlagSet(order)) {
                flag = order;
                // The bit is cleared before the step runs, so a step that calls showNext again
                // moves on to the next flag.
                pendingFlags &= ~flag;
                break;
            }
        }

        // All open dialogs on the main activity are closed first, so the step's own dialog is the
        // only one showing.
        final boolean mainActivity = activity instanceof MainActivity;
        if (mainActivity) {
            MainActivity.dismissAllDialogs();
        }

        boolean handled = false;

        if (flag == 1) {
            printFragment.switchToFragment(ScreenRouter.ScreenType.WEB_CLOUD_EULA_VIEW);
            handled = true;
        } else {
            NetworkRouter router = NetworkRouter.INSTANCE;
            // Flag 2 ends the print: settings are restored, the state goes idle and the blocking
            // keys are removed, then the app-info follow-up may start.
            if (flag == 2) {
                restoreSettings();
                switchState(100);

                PrintJobState job = PrintJobState.instance;
                // handled depends only on fragment and job state being present. Later failures to
                // start the follow-up do not change it.
                handled = printFragment != null && job != null;

                // These three block keys and the interface mode are reset in the same order in the
                // 2, 65536 and default branches.
                BlockKeyManager.removeBlockKey("printPrinting");
                setProgressVisible(true);
                router.setFindInterfaceModeForDevice();
                BlockKeyManager.removeBlockKey("printRendering");
                BlockKeyManager.removeBlockKey("cloudRendering");

                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                // The follow-up runs only for the device subclass tested here with a current
                // fragment. Every other case falls back to updateConnectionStatus.
                if (defaultDevice instanceof CanonDevice) {
                    CNMLDevice device = (CanonDevice) defaultDevice;
                    Fragment fragment = ScreenRouter.ScreenNavigator.currentFragment;

                    if (fragment != null) {
                        AppInfoService service = AppModule.create(activity.getApplication()).buildUseCase();
                        AppInfoViewModel viewModel = new ViewModelProvider(
                                fragment,
                                new AppInfoViewModel.Factory(service)
                        ).get(AppInfoViewModel.class);

                        TripleEventViewModel eventViewModel = new ViewModelProvider(fragment).get(TripleEventViewModel.class);
                        // The observers are tied to the current fragment's lifecycle, so they stop
                        // when it is destroyed. The view models are obtained through
                        // ViewModelProvider and scoped to that fragment.
                        eventViewModel.reviewLaunchEvent.observe(fragment, new StoreLinkObserver(this, activity));
                        eventViewModel.activityEvent.observe(fragment, new DismissObserver(this));
                        eventViewModel.cloudInfoEvent.observe(fragment, new AppInfoCloudObserver(viewModel));
                        viewModel.showEventAlias.observe(fragment, new RatingDialogObserver(activity, (KeyWifiListener) fragment));
                        viewModel.finishEventAlias.observe(fragment, new CloseObserver(this));

                        Printer printer;
                        // Manually registered devices are wrapped as a print-server printer, and
                        // the rest as a discovered printer.
                        if (device.isManuallyRegister()) {
                            printer = new PrintServerDeviceInfo(device);
                        } else {
                            printer = new PrinterDeviceInfo(device);
                        }

                        // A pending contents request shows the navigation dialog with a
                        // RequestBuilder callback instead of running the app-info check.
                        if (contentsRequest != null) {
                            RequestBuilder listener = new RequestBuilder(this);
                            NavigateToCpwDialog dialog = new NavigateToCpwDialog();
                            dialog.requestBuilder = listener;
                            dialog.show(((MainActivity) activity).getSupportFragmentManager(), "fragment_rating_dialog");
                        } else {
                            viewModel.checkAppInfo(new ModeSelector(false, false), printer);
                        }
                    } else {
                        updateConnectionStatus();
                    }
                } else {
                    updateConnectionStatus();
                }
            } else {
                // The dialog branches first go idle, then show their dialog only on the main
                // activity and only if the tag is not already present. handled becomes true only
                // when a dialog was actually shown.
                switch (flag) {
                    // Flag 256 shows the proxy settings dialog, and ProxySettingsDialogCallback
                    // handles the answer.
                    case 256: {
                        switchState(100);
                        if (!mainActivity) {
                            break;
                        }

                        final MainActivity mainActivity1 = (MainActivity) activity;
                        FragmentManager fm = mainActivity1.getSupportFragmentManager();
                        if (fm.findFragmentByTag("SETTING_PROXY") == null) {
                            ConfigDialog.newWithTitles(
                                    new ProxySettingsDialogCallback(this, activity),
                                    activity.getString(R.string.print_preview_controller_text_23d),
                                    null,
                                    activity.getString(R.string.ok),
                                    activity.getString(R.string.cancel),
                                    R.layout.view_print_preview_controller_1a2,
                                    true,
                                    false).showDialog(fm, "SETTING_PROXY");
                            handled = true;
                        }
                        break;
                    }
                    case 512: {
                        switchState(100);
                        if (!mainActivity) {
                            break;
                        }

                        final MainActivity mainActivity1 = (MainActivity) activity;
                        FragmentManager fm = mainActivity1.getSupportFragmentManager();
                        if (fm.findFragmentByTag("PRINT_PREVIEW_CONFIRM_SECURED") == null) {
                            ConfigDialog.newWithTitleIds(
                                    new ConfirmSecuredDialogHandler(this, activity),
                                    R.string.print_preview_controller_text_059,
                                    0,
                                    R.string.ok,
                                    R.string.cancel,
                                    R.layout.view_print_preview_controller_1a4,
                                    true).showDialog(fm, "PRINT_PREVIEW_CONFIRM_SECURED");
                            handled = true;
                        }
                        break;
                    }
                    case 1024: {
                        switchState(100);
                        if (!mainActivity) {
                            break;
                        }

                        final MainActivity mainActivity1 = (MainActivity) activity;
                        FragmentManager fm = mainActivity1.getSupportFragmentManager();
                        if (fm.findFragmentByTag("PRINT_PREVIEW_INPUT_JOB_ACCOUNT") == null) {
                            ConfigDialog.newWithTitleIds(
                                    new JobAccountDialogHandler(this, activity),
                                    R.string.print_preview_controller_text_061,
                                    0,
                                    R.string.ok,
                                    R.string.cancel,
                                    R.layout.view_print_preview_controller,
                                    true).showDialog(fm, "PRINT_PREVIEW_INPUT_JOB_ACCOUNT");
                            handled = true;
                        }
                        break;
                    }
                    case 2048: {
                        switchState(100);
                        if (!mainActivity) {
                            break;
                        }

                        final MainActivity mainActivity1 = (MainActivity) activity;
                        FragmentManager fm = mainActivity1.getSupportFragmentManager();
                        if (fm.findFragmentByTag("PRINT_PREVIEW_INPUT_USER_AUTHENTICATION") == null) {
                            ConfigDialog.newWithTitleIds(
                                    new UserAuthDialogHandler(this, activity),
                                    R.string.print_preview_controller_text,
                                    0,
                                    R.string.ok,
                                    R.string.cancel,
                                    R.layout.view_print_preview_controller_1a5,
                                    true).showDialog(fm, "PRINT_PREVIEW_INPUT_USER_AUTHENTICATION");
                            handled = true;
                        }
                        break;
                    }
                    // Flag 65536 ends the sequence without printing: settings are restored, the
                    // state goes idle and the blocking keys are cleared.
                    case 65536: {
                        restoreSettings();
                        switchState(100);
                        BlockKeyManager.removeBlockKey("printPrinting");
                        setProgressVisible(true);
                        router.setFindInterfaceModeForDevice();
                        BlockKeyManager.removeBlockKey("printRendering");
                        BlockKeyManager.removeBlockKey("cloudRendering");
                        break;
                    }
                    // Both preparation states reset ReaderHelper.nextId to 1 before switching.
                    case 131072: {
                        ReaderHelper.nextId = 1;
                        switchState(101);
                        break;
                    }
                    case 262144: {
                        ReaderHelper.nextId = 1;
                        switchState(102);
                        break;
                    }
                    // Flags 524288 and 1048576 only switch state. The state object or the posted
                    // task continues the flow.
                    case 524288: {
                        switchState(110);
                        break;
                    }
                    case 1048576: {
                        switchState(120);
                        break;
                    }
                    // On showing the oversized-file alert, the job records that it was shown, the
                    // print button is disabled, and cancel follows PrintUiState.
                    case 16777216: {
                        switchState(100);
                        if (!mainActivity) {
                            break;
                        }

                        final MainActivity mainActivity1 = (MainActivity) activity;
                        FragmentManager fm = mainActivity1.getSupportFragmentManager();
                        if (fm != null && fm.findFragmentByTag("PRINT_PREVIEW_ALERT_SHOW_FILE_SIZE_20MB_OVER_TAG") == null) {
                            ConfirmDialog.newWithMessageIds(
                                    new FileSizeAlertCallback(this, activity),
                                    R.string.print_preview_fragment_message,
                                    R.string.ok,
                                    0,
                                    true).showDialog(fm, "PRINT_PREVIEW_ALERT_SHOW_FILE_SIZE_20MB_OVER_TAG");
                            // PrintJobState.instance is used here without a null test, so this
                            // branch expects a job state to exist.
                            PrintJobState.instance.fileSizeAlertShown = true;
                            if (printFragment != null) {
                                printFragment.setPrintButtonEnabled(false);
                                printFragment.setCancelButtonEnabled(PrintUiState.isCancelEnabled());
                            }
                            handled = true;
                        }
                        break;
                    }
                    // When the service is neither out of service nor in maintenance, this step is
                    // skipped by calling showNext again for the next queued flag.
                    case 33554432: {
                        if (!CountryStatusMessages.isOutOfService() && !CountryStatusMessages.isMaintenance()) {
                            showNext(activity);
                            break;
                        }
                        // Otherwise a guide dialog is shown, with a message chosen by
                        // CountryStatusMessages from the job's cloud flag.
                        switchState(100);
                        if (!mainActivity) {
                            break;
                        }

                        final MainActivity mainActivity1 = (MainActivity) activity;
                        FragmentManager fm = mainActivity1.getSupportFragmentManager();
                        if (fm.findFragmentByTag("PRINT_PREVIEW_ALERT_SHOW_GUIDE_TO_DETAIL_INFO") == null) {
                            ConfirmDialog.newWithMessageIds(
                                    new GuideDetailAlertHandler(this, activity),
                                    CountryStatusMessages.getStatusMessageResId(PrintJobState.instance.isCloud, true),
                                    R.string.remote_convert_task_message,
                                    R.string.dialog_ok,
                                    false).showDialog(fm, "PRINT_PREVIEW_ALERT_SHOW_GUIDE_TO_DETAIL_INFO");
                            handled = true;
                        }
                        break;
                    }
                    default: {
                        restoreSettings();
                        switchState(100);
                        BlockKeyManager.removeBlockKey("printPrinting");
                        setProgressVisible(true);
                        router.setFindInterfaceModeForDevice();
                        BlockKeyManager.removeBlockKey("printRendering");
                        BlockKeyManager.removeBlockKey("cloudRendering");
                        CNMLACmnLog.outObjectInfo(0, this, "showNext", "Unknown ShowFlag : " + flag);
                        break;
                    }
                }
            }
        }

        // The clicked state stays true only while a dialog or screen from this step is waiting on
        // the user.
        if (printFragment != null) {
            printFragment.setClickedState(handled);
        }

        return !handled;
    }

    /**
     * Cancels the active job state and queues the return to idle. It does nothing when no state
     * exists or the state is not running.
     */
    public final void cancelCurrentState(final FragmentActivity activity) {
        // The casts below depend on the id: 101 is a PrintStatusController, 102 a
        // PrintStatusPresenter, 110 a PrintController.
        if (currentState == null || !currentState.isRunning()) {
            return;
        }

        switch (currentStateId()) {
            case 101: {
                PrintStatusController controller = (PrintStatusController) currentState;
                controller.setButtonsEnabled(false);
                controller.showMessageRes(R.string.print_preview_controller_status, false);

                // A background task that is still pending is cancelled with interruption. A task
                // that is done or already cancelled is left alone.
                final Future pendingTask = controller.pendingTask;
                if (pendingTask != null && !pendingTask.isCancelled() && !controller.pendingTask.isDone()) {
                    controller.pendingTask.cancel(true);
                }

                final PrintPreviewFragment host = controller.host;
                if (host != null) {
                    host.clearPreviewSource();
                    host.setPrintButtonEnabled(true);
                }

                // resetFlags leaves only 65536, so the following showNext restores the settings
                // and goes idle before the preview image is redrawn.
                resetFlags();

                showNext(activity);

                if (printFragment != null) {
                    printFragment.showPreviewImage();
                }
                break;
            }
            case 102: {
                final PrintStatusPresenter presenter = (PrintStatusPresenter) currentState;
                presenter.setButtonEnabled(false);
                presenter.showMessageResource(R.string.print_preview_controller_status, false);

                final PrintPreviewFragment host = presenter.printFragment;
                if (host != null) {
                    host.clearPreviewSource();
                    host.setPrintButtonEnabled(true);
                }

                resetFlags();

                showNext(activity);

                if (printFragment != null) {
                    printFragment.showPreviewImage();
                }
                break;
            }
            // The print state is marked cancelled and its printing and tracking are stopped. The
            // flags are reset so the idle step is next.
            case 110: {
                final PrintController controller = (PrintController) currentState;
                controller.cancelled = true;
                controller.setButtonEnabled(false);
                controller.showMessage(R.string.print_preview_controller_status, false);
                controller.stopPrintingAndTracking();
                resetFlags();

                // showNext runs here only when the state reports it is no longer printing.
                // Otherwise the queued 65536 step waits for a later showNext call.
                if (!((PrintController) currentState).printing) {
                    showNext(activity);
                }
                break;
            }
            default:
                break;
        }
    }
}
