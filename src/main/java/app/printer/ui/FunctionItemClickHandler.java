package app.printer.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.impl.model.SelectDirectoryAction;

import java.util.ArrayList;
import java.util.Arrays;

import app.analytics.AnalyticsLogger;
import app.blocking.BlockKeyManager;
import app.appolon.AppolonCopyAction;
import app.di2.SettingsComponent;
import app.dialog.ConfigDialog;
import app.dialog3.DialogRunnable;
import app.dialogbase.BaseDialogFragment;
import app.dialog.ConfirmDialog;
import app.media.PrinterNameUtil;
import app.printer.notify.ServerUrls;
import app.printer.select2.SelectClickListener;
import app.printer.select2.ViewActionClickListener;
import app.ui.handlers.ButtonClickListener;
import app.ui.handlers.CancelClickListener;
import app.ui.handlers.DialogClickListener3;
import app.ui.handlers.MenuClickDispatcher;
import app.ui.handlers.ToolbarClickListener;
import app.ui.handlers.ViewClickDispatcher;
import app.eula.ActionClickListener;
import app.eula.ClickActionListener;
import app.viewmodel2.PpclProcessingViewModel;
import auth.AuthStatus;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import device.session.RemotePrinter;
import device.status.DeviceUpdateObserver;
import app.printer.discovery2.PrinterDeviceInfo;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository;
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import l7.ScreenRouter;
import printer.Printer;
import printer.registration.PrinterRegistrar;

/**
 * Dispatches the clicks on the home screen's function items to the screens and jobs of the
 * selected printer. One handler serves one activity; the listeners below are the ones the home
 * and "more" lists bind to their items.
 */
public class FunctionItemClickHandler implements DeviceUpdateObserver.ResultCallback, RemotePrinter.PrinterListener {

    /** Device properties refreshed before a device job starts. */
    private static final String[] UPDATE_KEYS = {
            "DeviceName", "MFPStatusCode", "WebDAVScanSupportType", "DocumentFeederSupportType",
            "FirmMainName", "FirmMainVersion", "FirmControllerPlatformName", "FirmControllerPlatformVersion"};

    public final PrinterConnectActivity activity;
    public final PrinterRegistrar appServices;
    private final Printer printer;
    private final BrowserLauncher navigationHelper;
    public final PpclProcessingViewModel mPpclProcessingViewModel;
    /** Holds the request code that the save-folder picker reports back with. */
    public final SelectDirectoryDialogViewModel mSelectDirectoryDialogViewModel;
    /** The device job being prepared; the device update result is read against it. */
    private AppolonCopyAction currentMode = AppolonCopyAction.NONE;
    /** The running capability observation, so that it can be cancelled. */
    public DeviceUpdateObserver pendingCancel;
    /** Told whether the Fenvoria/Lantedor availability check of the default device passed. */
    public AvailabilityCallback resultCallback;

    public interface AvailabilityCallback {
        void onResult(boolean available);
    }
    private AlertDialog errorDialog;

    public final View.OnClickListener connectListener = new DocumentPrintClickListener(this, 1);
    public final View.OnClickListener authListener = new SelectClickListener(this, 1);
    public final View.OnClickListener printerSelectListener = v -> chooseScanDirectory(106);
    public final View.OnClickListener printListener = new SmartphoneCopyClickListener(this, 1);
    public final View.OnClickListener cloudListener = new CloudClickListener(this);
    private final View.OnClickListener cloudSubListener = new CloudIntroClickListener(this);
    public final View.OnClickListener menuListener = new ViewActionClickListener(this, 1);
    public final View.OnClickListener navigationListener = new PrinterActionClickListener(this, 1);
    public final View.OnClickListener updateListener = new MenuClickDispatcher(this, 3);
    public final View.OnClickListener scanListener = new LaunchClickListener(this, 1);
    public final View.OnClickListener selectionListener = new DocumentPrintClickListener(this, 0);
    public final View.OnClickListener copyListener = v -> startJob(AppolonCopyAction.PROVIDE_ADDRESS);
    public final View.OnClickListener sendListener = v -> startJob(AppolonCopyAction.VNC_VIEWER);
    public final View.OnClickListener scanClickListener = new ToolbarClickListener(this, 3);
    public final View.OnClickListener actionListener = new ActionClickListener(this, 4);
    public final View.OnClickListener buttonListener = new ClickActionListener(this, 2);
    public final View.OnClickListener faxListener = new ViewClickDispatcher(this, 2);
    public final View.OnClickListener wifiListener = new ButtonClickListener(this, 2);
    public final View.OnClickListener releaseListener = v -> startDiscLabelPrint();
    public final View.OnClickListener backListener = new SubscriptionDashboardClickListener(this);
    public final View.OnClickListener enhancedScanListener = new DialogClickListener3(this, 2);
    public final View.OnClickListener cpWebListener = new CancelClickListener(this, 2);
    public final View.OnClickListener membershipServiceListener = new MainMenuClickListener(this);
    private final View.OnClickListener directoryDialogListener = new PrinterActionClickListener(this, 0);
    /** The manual of the printer (FunctionItem.EP_APP_MANUAL), opened in the browser. */
    private final View.OnClickListener sharedLinkListener = v -> {
        Printer current = getCurrentPrinter();
        if (current != null) {
            String os = ServerUrls.INSTANCE.getOsVersion();
            String model = PrinterNameUtil.getModelName(current);
            openUrl(String.format(ServerUrls.INSTANCE.getManualUfUrl(), os, model, "", os, model, os, model));
        }
    };

    public FunctionItemClickHandler(@NonNull PrinterConnectActivity activity) {
        this.activity = activity;
        this.appServices = SettingsComponent.create(activity).buildUseCase();
        this.printer = appServices.getSelectedPrinter();
        this.navigationHelper = new BrowserLauncher(activity);
        this.mPpclProcessingViewModel = new ViewModelProvider(activity).get(PpclProcessingViewModel.class);
        this.mSelectDirectoryDialogViewModel = new ViewModelProvider(activity).get(SelectDirectoryDialogViewModel.class);
    }

    public PrinterConnectActivity getActivity() { return activity; }

    public PrinterRegistrar getAppServices() { return appServices; }

    /** The printer selected when this handler was made. */
    @Nullable
    public Printer getPrinter() { return printer; }

    /** The printer selected now. */
    @Nullable
    public Printer getCurrentPrinter() { return appServices.getSelectedPrinter(); }

    public BrowserLauncher getNavigationHelper() { return navigationHelper; }

    public AppolonCopyAction getCurrentMode() { return currentMode; }

    public void setCurrentMode(AppolonCopyAction mode) { currentMode = mode; }

    @Nullable
    public AlertDialog getErrorDialog() { return errorDialog; }

    public void setErrorDialog(@Nullable AlertDialog dialog) { errorDialog = dialog; }

    public View.OnClickListener getConnectListener() { return connectListener; }
    public View.OnClickListener getAuthListener() { return authListener; }
    public View.OnClickListener getPrinterSelectListener() { return printerSelectListener; }
    public View.OnClickListener getPrintListener() { return printListener; }
    public View.OnClickListener getCloudListener() { return cloudListener; }
    public View.OnClickListener getCloudSubListener() { return cloudSubListener; }
    public View.OnClickListener getMenuListener() { return menuListener; }
    public View.OnClickListener getNavigationListener() { return navigationListener; }
    public View.OnClickListener getUpdateListener() { return updateListener; }
    public View.OnClickListener getScanListener() { return scanListener; }
    public View.OnClickListener getSelectionListener() { return selectionListener; }
    public View.OnClickListener getCopyListener() { return copyListener; }
    public View.OnClickListener getSendListener() { return sendListener; }
    public View.OnClickListener getScanClickListener() { return scanClickListener; }
    public View.OnClickListener getActionListener() { return actionListener; }
    public View.OnClickListener getButtonListener() { return buttonListener; }
    public View.OnClickListener getFaxListener() { return faxListener; }
    public View.OnClickListener getWifiListener() { return wifiListener; }
    public View.OnClickListener getReleaseListener() { return releaseListener; }
    public View.OnClickListener getBackListener() { return backListener; }
    public View.OnClickListener getEnhancedScanListener() { return enhancedScanListener; }
    public View.OnClickListener getCpWebListener() { return cpWebListener; }
    public View.OnClickListener getMembershipServiceListener() { return membershipServiceListener; }
    /** The service registration prompt that a notification opens. */
    public View.OnClickListener getDirectoryDialogListener() { return directoryDialogListener; }
    public View.OnClickListener getSharedLinkListener() { return sharedLinkListener; }

    /** The selection fragment of the home tabs, or null when another screen is shown. */
    @Nullable
    public static SelectFragment findSelectFragment(@NonNull FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (host == null) {
            return null;
        }
        Fragment primary = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return primary instanceof SelectFragment ? (SelectFragment) primary : null;
    }

    /** Tells the user that no app can open the page or store entry. */
    public static void showErrorDialog(@NonNull FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                .setPositiveButton(R.string.n7_18_ok, null)
                .show();
    }

    public void openUrl(@NonNull String url) {
        navigationHelper.openUrlWithQuery(url, "LaunchBrowser", "");
    }

    /** Selects the given printer and opens its menu, where its services are registered. */
    public void openPrinterScreen(@NonNull Printer target) {
        appServices.connect(target);
        activity.startActivity(new Intent(activity, PrinterFunctionMenuActivity.class));
    }

    /** Shows one message dialog, replacing the one shown before. */
    public void showMessageDialog(int messageId) {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        errorDialog = new AlertDialog.Builder(activity)
                .setMessage(messageId)
                .setPositiveButton(R.string.n7_18_ok, null)
                .create();
        errorDialog.show();
    }

    public String getPrinterLabel(@Nullable Printer target) {
        return target == null ? "" : target.getModelName();
    }

    public String getDisplayName(@Nullable Printer target) {
        return getPrinterLabel(target);
    }

    /** The PPCL flow is over: its progress goes away. */
    public void handleCompletion() {
        dismissConnectingDialog();
    }

    /** Closes the progress and the message this handler shows. */
    public void handleDismiss() {
        dismissConnectingDialog();
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    public void showConnectingDialog() {
        dismissConnectingDialog();
        new ConnectingDialogFragment().show(activity.getSupportFragmentManager(), "connecting_dialog");
    }

    public void dismissConnectingDialog() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("connecting_dialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    /** Starts the connection to the printer's cloud service on a thread of its own. */
    public void startCommunicationThread(boolean enhancedScan) {
        new Thread(new PrinterConnectRunnable(this, enhancedScan)).start();
    }

    /** Shows the alert under the tag unless it is already showing. */
    public void showAlert(@NonNull AlertHelper listener, @NonNull String tag, int messageId) {
        activity.runOnUiThread(() -> {
            FragmentManager fm = activity.getSupportFragmentManager();
            if (fm.findFragmentByTag(tag) == null) {
                ConfirmDialog.newWithMessageIds(listener, messageId, R.string.n7_18_ok, 0, true).show(fm, tag);
            }
        });
    }

    /**
     * Shows the privacy policy agreement before the cloud login; the activity goes on with
     * request 8, or 9 for enhanced scan.
     */
    public void launchAbpUpdate(boolean enhancedScan) {
        launchAbp("ABP_PP_UPDATE", enhancedScan);
    }

    public void launchAbpNotUpdate(boolean enhancedScan) {
        launchAbp("ABP_PP_NOT_UPDATE", enhancedScan);
    }

    public static void launchAbpUpdate(@NonNull FunctionItemClickHandler handler, boolean enhancedScan) {
        handler.launchAbpUpdate(enhancedScan);
    }

    public static void launchAbpNotUpdate(@NonNull FunctionItemClickHandler handler, boolean enhancedScan) {
        handler.launchAbpNotUpdate(enhancedScan);
    }

    private void launchAbp(String situation, boolean enhancedScan) {
        Intent intent = new Intent(activity, AbpActivity.class);
        intent.putExtra("ABP_SITUATION", situation);
        intent.putExtra("ABP_LAUNCH", "ABP_EXECUTING_CPC_LOGIN");
        activity.startActivityForResult(intent, enhancedScan ? 9 : 8);
    }

    /** Asks the user for the folder that scans and copies are saved to; the activity goes on. */
    private void chooseScanDirectory(int requestCode) {
        mSelectDirectoryDialogViewModel.requestCode = requestCode;
        new SelectDirectoryAction(this, 2).invoke(null);
    }

    public void startCameraCapture() {
        chooseScanDirectory(107);
    }

    public void showProvideAddress() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("next_fragment", ScreenRouter.ScreenType.SEND_PROVIDE_ADDRESS);
        activity.startActivity(intent);
    }

    private void startDiscLabelPrint() {
        Printer current = getCurrentPrinter();
        AnalyticsLogger.logEventWithPrinter("disc_label_button_tap", current);
        IjCsPrinterExtension extension = (IjCsPrinterExtension) current;
        activity.checkConnectionAndRun(extension,
                new androidx.privacysandbox.ads.adservices.java.internal.DiscLabelAppLauncher(this, extension), 3, false, false);
    }

    /** Opens the greeting-card app; when it is missing, offers its store page. */
    public void launchNengajo() {
        try {
            activity.startActivity(new Intent("jp.co.fenrovex_mj.pixushagaki.VIEW"));
            AnalyticsLogger.logEventWithPrinter("ShowMoreNengajoInstalled", getCurrentPrinter());
        } catch (ActivityNotFoundException e) {
            AnalyticsLogger.logEventWithPrinter("ShowMoreNengajoNotInstalled", getCurrentPrinter());
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.n107_3_install_oip_app_for_func)
                    .setPositiveButton(R.string.n69_28_yes, (d, w) -> {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=jp.co.fenrovex_mj.pixushagaki")));
                        } catch (ActivityNotFoundException ex) {
                            showErrorDialog(activity);
                        }
                    })
                    .setNegativeButton(R.string.n69_29_no, null)
                    .show();
        }
    }

    public void onPrintRequested(AppolonCopyAction mode) {
        startJob(mode);
    }

    public void startFunction(AppolonCopyAction mode) {
        startJob(mode);
    }

    /**
     * Brings the default device up to date and then goes on with the job in {@link DeviceActionTask}.
     * The cloud function of a printer other than a business one goes through the privacy policy
     * check and its agreement to its cloud login instead (request 8 of the activity).
     */
    public void startJob(@NonNull AppolonCopyAction mode) {
        currentMode = mode;
        if (mode == AppolonCopyAction.CLOUD && !(getCurrentPrinter() instanceof PrinterDeviceInfo)) {
            activity.runOnUiThread(new DialogRunnable(activity, 0));
            new Thread(new CloudPolicyCheckTask(this)).start();
            return;
        }
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device == null) {
            showAlert(new AlertHelper(), "TOP_DEVICE_NOT_SELECTED_ALERT_TAG", R.string.ids_err_msg_pps_03_cne);
            return;
        }
        CNMLDeviceManager.setTrackingReceiver(new DeviceTrackingReceiver(this, device));
        ArrayList<CNMLDevice> devices = new ArrayList<>();
        devices.add(device);
        if (CNMLDeviceManager.trackingDevices(devices) != 0) {
            showAlert(new AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne);
        }
    }

    /** The reachable device goes on with the copy, send or fax screen of the business module. */
    public void checkRemoteAndPrint(@NonNull AppolonCopyAction mode) {
        ScreenRouter.ScreenType screen = mode == AppolonCopyAction.APPOLON_COPY ? ScreenRouter.ScreenType.APPOLON_COPY_BASE
                : mode == AppolonCopyAction.APPOLON_SEND ? ScreenRouter.ScreenType.APPOLON_SEND_BASE
                : mode == AppolonCopyAction.APPOLON_FAX ? ScreenRouter.ScreenType.APPOLON_FAX_BASE : null;
        if (screen != null) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("next_fragment", screen);
            activity.startActivity(intent);
        }
        currentMode = AppolonCopyAction.NONE;
    }

    /** Refreshes the default device; the result goes to {@link DeviceActionTask} on the UI thread. */
    public void updateDeviceInfo() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        if (device == null) {
            showAlert(new AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne);
            return;
        }
        device.setUpdateReceiver((updated, result) ->
                new Handler(Looper.getMainLooper()).post(new DeviceActionTask(result, this, updated)));
        if (device.update(Arrays.asList(UPDATE_KEYS)) != 0) {
            showAlert(new AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne);
        }
    }

    /** The default device is already logged in: print release opens at once. */
    public void startPrintRelease() {
        RemotePrinter device = (RemotePrinter) CNMLDeviceManager.getDefaultDevice();
        new Handler(Looper.getMainLooper()).post(new PrintReleaseRunnable(app.auth.AuthStatus.START_ON_APP, device, this));
    }

    /** The cloud function of an EP printer: the admin procedure, else the connection. */
    public void startIjCloudFlow(@NonNull PrinterDeviceInfo epPrinter) {
        new Thread(new CloudProcedureTask(this, epPrinter)).start();
    }

    /** The cloud login of a CPC printer: connects when logged in, else asks for the login. */
    public void startCpcFlow(@NonNull IjCsPrinterExtension cpcPrinter, boolean enhancedScan) {
        CpcPrinterRepository repository = new CpcPrinterRepository(new RenneRiaTokenManager(activity));
        new Thread(new CpcLoginTask(this, repository, enhancedScan, repository.getRenneRia())).start();
    }

    /** The cloud login of the printer, for the cloud or enhanced scan function. */
    public void startAuthFlow(@Nullable PrinterDevice target, boolean enhancedScan) {
        if (target instanceof IjCsPrinterExtension) {
            startCpcFlow((IjCsPrinterExtension) target, enhancedScan);
        }
    }

    /** The capability observation is over: scan goes on when the scanner is usable. */
    @Override
    public void onResult(@NonNull CNMLDevice device, int scanResult, int printResult) {
        pendingCancel = null;
        new Handler(Looper.getMainLooper()).post(new ScanStartTask(scanResult == 0 ? 0 : 1, this, device));
    }

    @Override
    public void onLoginFinished(@NonNull RemotePrinter remotePrinter, @NonNull AuthStatus loginResult, int resultCode) {
        if (loginResult == AuthStatus.FINE) {
            startPrintRelease();
        } else {
            BlockKeyManager.removeBlockKey("deviceCommunicating");
            showAlert(new AlertHelper(), "PRINT_RELEASE_AUTH_ERROR_TAG", R.string.MID_ERROR_AUTHENTICATION_ERROR);
        }
    }

    @Override
    public void onStatusChanged(@NonNull RemotePrinter remotePrinter, int resultCode) {
    }

    @Override
    public void onRequestFinished(@NonNull RemotePrinter remotePrinter, int resultCode) {
    }

    /** The listener of the alerts this handler shows; closing one needs no further step. */
    public class AlertHelper extends BaseDialogFragment implements ConfirmDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int result, String tag) {
        }
    }

    /** The self-signed certificate prompt: going on runs the job it was shown for. */
    public class CertificateDialogListener extends BaseDialogFragment implements ConfigDialog.ResultListener {
        private final AppolonCopyAction mode;

        public CertificateDialogListener(AppolonCopyAction mode) {
            this.mode = mode;
        }

        @Override
        public void onShown(String tag, AlertDialog dialog) {
        }

        @Override
        public void onDismissed(int result, String tag) {
            if (result == 1) {
                checkRemoteAndPrint(mode);
            } else {
                currentMode = AppolonCopyAction.NONE;
            }
        }
    }

    /** The view model that keeps the save-folder request across the picker. */
    public static class SelectDirectoryDialogViewModel extends ViewModel {
        public int requestCode = -1;
    }

    /** The progress shown while the printer is being reached. */
    public static class ConnectingDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireContext());
            dialog.setMessage(getString(R.string.notify_user_estimated_waiting_time, 1));
            return dialog;
        }
    }
}
