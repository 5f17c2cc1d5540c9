package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.dialog.ConfirmDialog;
import app.eula.ActivityResultHandler;
import app.eula.CleanupOldShareFilesCoroutineKt;
import app.eula.ClickActionListener;
import app.eula.DeviceUpdateListener;
import app.eula.EulaEventsCollector;
import app.eula.IncomingLinks;
import app.eula.MessageRunnable;
import app.eula.ScanSupportCheckTask;
import app.eula.ServiceCallbacks;
import app.dialog3.MidaNixAgreementDialog;
import app.eula.SplashScreenCallback;
import app.eula.WebAccessibilityProceedCoroutine;
import app.exif.ImageData;
import app.function.MonitoringNotificationCommunicationUseCase;
import app.media.MediaFiles;
import app.media.MimeTypes;
import app.notification.action.NotificationIntentHandler;
import app.printer.discovery2.PrintServerDeviceInfo;
import app.printer.notify.ImageSizeChecker;
import app.print.intent.PrintIntentHelper;
import app.printer.discovery2.PrinterDeviceInfo;
import app.viewmodel2.CloudAppInfoViewModel;
import app.viewmodel2.CloudAppInfoViewModelFactory;
import app.viewmodel2.EulaActivityViewModel;
import app.viewmodel2.MonitoringShareNotificationCoroutine;
import app.viewmodel2.MonitoringUpdateNotificationCoroutine;
import app.prefs.AnalyticsLoggerBase;
import app.webarchive.JobOptions;
import app.webarchive.MhtmlArchiver;
import app.webarchive.PrintJobInfo;
import app.webarchive.UriListParcelable;
import base.Contract;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import device.status.DeviceUpdateObserver;
import icp.ICPPrintingActivity;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.ijprintsetting.IJPrintSettingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.LocalFileConverterActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NotificationListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RemoteFileConverterActivity;
import l7.ScreenRouter;
import printer.Printer;
import printer.registration.PrinterRegistrar;

/**
 * The launcher: the agreement on a first run, then on to the home tabs or to the screen that the
 * incoming intent names.
 */
public class EulaActivity extends PrinterConnectActivity implements Contract.Owner, DeviceUpdateObserver.ResultCallback {

    public SplashScreen mSplashScreen;

    /** The intent this screen was started with. */
    public Intent mIntentSetting;

    /** An intent waiting for the user's answer in a dialog. */
    @Nullable
    public Intent pendingIntent;

    /** The screen to go on to; null goes to the home tabs. */
    @Nullable
    public Intent nextScreen;

    @Nullable
    public WebView mWebView;

    @Nullable
    public View mLoadingView;

    public boolean mIsLoading;

    /** Why the web-accessibility rules stopped a shared page. */
    public enum FetchError { FETCH_NETWORK_ERROR, FETCH_INVALID_RULES, BLOCKED_BY_RULE }

    /** Whether the rules let a shared page through. */
    public enum RuleState { ALLOWED, BLOCKED }

    /** Starts the agreement screen (AbpActivity); its result goes on to the next screen. */
    public ActivityResultLauncher<Intent> abpLauncher;

    /** The intent this screen was called with, reused to open the screen it leads to. */
    public Intent mCallingIntent;

    /** The screen moveToNextScreen goes on to after the agreement. */
    public int mNextScreenType;

    /** The step of the flow this screen is in. */
    public int mState;

    public PrinterRegistrar mPrinterManagerApplicationService;

    /** The start-up checks: app information, privacy policy version and sales contract status. */
    public CloudAppInfoViewModel mSplashScreenViewModel;

    public MhtmlArchiver mhtmlArchiver;

    @Nullable
    public FetchError fetchError;

    @Nullable
    public RuleState ruleState;

    /** Set once the screen has ended, so late results are dropped. */
    public boolean finished;

    /** Set when the shared page is checked inside the WebView. */
    public boolean isCompactLayout;

    @Nullable
    public Uri pendingUri;

    @Nullable
    public ArrayList<Uri> pendingUris;

    /** What an event hands to the printer or settings screen it opens. */
    @Nullable
    public Object pendingPayload;

    /** The printer whose stored information a RefreshPrinter event saves again. */
    @Nullable
    public Printer printerTarget;

    /** The scan capability update of the selected device while it runs. */
    @Nullable
    public DeviceUpdateObserver additionalUpdater;

    /** Whether the cloud image processing and the printer agreement are in use for this start. */
    public boolean midaNixEnabled;
    public boolean abpEnabled;

    /** A launch that waits on its dialog: the calling scheme and the picked items against all of them. */
    public static class LaunchState {
        @Nullable
        public AlertDialog dialog;
        public boolean cancelled;
        @Nullable
        public String scheme;
        public List<?> selected = new ArrayList<>();
        public int total;
    }

    /** Images another app shared, handed on by EulaLaunchTask after the agreement; null when none came. */
    @Nullable
    public LaunchState launchState;

    /** The registered printers and the selected one. */
    public class PrinterHolder {
        public ArrayList<Printer> getPrinters() {
            return printerRepository.printerManager.getPrinters();
        }

        @Nullable
        public Printer selectedPrinter() {
            return printerRepository.getSelectedPrinter();
        }
    }

    public final PrinterHolder printerHolder = new PrinterHolder();

    /** The print options a launch fills in: duplex, and display mode 1 forces one copy. */
    public boolean duplexMode;
    public int displayMode;

    /** What this screen returns to its caller, set before it goes on or ends. */
    public int resultCode = RESULT_CANCELED;
    @Nullable
    public Intent resultIntent;

    public boolean resumed;

    private static final String[] UPDATE_KEYS = {"DeviceName", "MFPStatusCode", "WebDAVScanSupportType"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSplashScreen = SplashScreen.installSplashScreen(this);
        abpLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler(this));
        super.onCreate(savedInstanceState);
        mIntentSetting = getIntent();
        mCallingIntent = getIntent();
        mPrinterManagerApplicationService = printerRepository;
        mSplashScreenViewModel = new ViewModelProvider(this, new CloudAppInfoViewModelFactory(printerRepository))
                .get(CloudAppInfoViewModel.class);
        mhtmlArchiver = new MhtmlArchiver(this);
        // The first start after an update (as MyApplication records it) tells the monitoring notifications.
        if (new AnalyticsLoggerBase(this, "AppVersion").preferences.getBoolean("key_first_launch_after_update", false)) {
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> new MonitoringUpdateNotificationCoroutine(
                            new MonitoringNotificationCommunicationUseCase()).run(continuation));
        }
        readSharedFiles(getIntent());
        // A tapped notification (data notification_intent) opens its entry through the notification list.
        if ("notification_intent".equals(String.valueOf(getIntent().getData()))) {
            nextScreen = new Intent(getIntent()).setClass(this, NotificationListActivity.class);
        }
        getSupportFragmentManager().setFragmentResultListener(MidaNixAgreementDialog.REQUEST_KEY, this, new ServiceCallbacks(this));
        new SplashScreenCallback(this, 0).invoke(null);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> new EulaEventsCollector(this).collectEvents(continuation));
    }

    /**
     * Files another app shares (SEND, SEND_MULTIPLE): images wait in launchState, those small enough
     * to print selected; one document gets its converter as the document picker sends it. Old share
     * files are cleared first, and a share tells the monitoring notifications.
     */
    private void readSharedFiles(Intent intent) {
        CleanupOldShareFilesCoroutineKt.cleanupOldShareFiles();
        ArrayList<Uri> uris = Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                ? intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) : null;
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            uris = new ArrayList<>(Collections.singletonList((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
        if (uris == null || uris.isEmpty() || intent.getType() == null) {
            return;
        }
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new MonitoringShareNotificationCoroutine(
                        new MonitoringNotificationCommunicationUseCase()).run(continuation));
        if (intent.getType().startsWith("image/")) {
            ArrayList<Uri> selected = new ArrayList<>();
            for (Uri uri : uris) {
                if (!ImageSizeChecker.isImageTooLarge(getContentResolver(), uri)) {
                    selected.add(uri);
                }
            }
            launchState = new LaunchState();
            launchState.selected = selected;
            launchState.total = uris.size();
            return;
        }
        String mimeType = MediaFiles.getMimeType(getContentResolver(), uris.get(0));
        if (MimeTypes.isSupportedType(mimeType, true) != 1) {
            return;
        }
        Intent launcher = PrintIntentHelper.copyIntent(intent);
        Printer printer = printerRepository.getSelectedPrinter();
        if (printer instanceof PrinterDeviceInfo || printer instanceof PrintServerDeviceInfo) {
            launcher.setClass(this, MainActivity.class);
            launcher.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL);
        } else {
            launcher.setClass(this, MimeTypes.getFileTypeForMime(mimeType) == 1
                    ? LocalFileConverterActivity.class : RemoteFileConverterActivity.class);
        }
        PrintJobInfo print = PrintIntentHelper.getPrintParams(launcher);
        print.imageUri = uris.get(0);
        PrintIntentHelper.setPrintParams(launcher, print);
        nextScreen = launcher;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void finish() {
        if (resultIntent != null) {
            setResult(resultCode, resultIntent);
        }
        super.finish();
    }

    /**
     * Goes on with the result intent to printing on the selected printer: an inkjet's print settings in the mode
     * that prints when done (the printer stored for that mode), a compact printer's printing screen; with none,
     * the print settings tell that no printer was found. This screen ends when finishSelf is set.
     */
    public void showNext(boolean finishSelf) {
        setResult(resultCode, resultIntent);
        Printer printer = printerRepository.getSelectedPrinter();
        Intent next = new Intent(resultIntent).setClass(this, printer instanceof app.obratia.PrinterDevice
                ? ICPPrintingActivity.class : IJPrintSettingActivity.class);
        if (printer instanceof PrinterDevice) {
            printerRepository.removeDevice(printer);
            JobOptions misc = PrintIntentHelper.getMiscParams(next);
            misc.printAfterSetting = true;
            PrintIntentHelper.setMiscParams(next, misc);
        }
        startActivity(next);
        if (finishSelf) {
            finish();
        }
    }

    /** As showNext, with the given printer selected first. */
    public void showNextWith(@Nullable Printer printer, boolean finishSelf) {
        printerRepository.connect(printer);
        showNext(finishSelf);
    }

    public void showEula() {
        setContentView(R.layout.activity_eula);
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(new EulaWebViewClient());
        mLoadingView = findViewById(R.id.loading);
        findViewById(R.id.eula_agreement_button_layout).setOnClickListener(new ClickActionListener(this, 0));
        // The agreement document ships with the app.
        runOnUiThread(new MessageRunnable(this, "file:///android_asset/eula.html"));
    }

    /** The agreement row: the acceptance is stored, then the screen goes on. */
    public static void handleButtonClick(EulaActivity activity) {
        activity.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2026.10", true).apply();
        activity.onEulaAccepted();
    }

    /** A finished step goes on to the screen this one leads to. */
    public static void handleEvent(EulaActivity activity) {
        activity.moveToNextScreen(activity.mNextScreenType);
    }

    public static void onDialogCanceled(EulaActivity activity) {
        activity.pendingIntent = null;
    }

    /** A dialog whose intent was not started leaves the flow where it was; otherwise it goes on. */
    public static void onDialogDismissed(EulaActivity activity) {
        if (activity.pendingIntent == null && !activity.isFinishing()) {
            activity.goToNextScreen(activity.nextScreen);
        }
    }

    public static void setMidaNixState(EulaActivity activity, boolean enabled) {
        activity.midaNixEnabled = enabled;
    }

    public static void setAbpState(EulaActivity activity, boolean enabled) {
        activity.abpEnabled = enabled;
    }

    /** Selects the event's printer (else the given one), then goes on when next is set. */
    public void applyPrinter(@Nullable Printer printer, boolean next) {
        printerRepository.connect(pendingPayload instanceof Printer ? (Printer) pendingPayload : printer);
        pendingPayload = null;
        if (next) {
            moveToNextScreen(mNextScreenType);
        }
    }

    /** Opens the print settings of the event's printer; this screen ends when finishSelf is set. */
    public void showPrintSettings(boolean finishSelf) {
        applyPrinter(printerRepository.getSelectedPrinter(), false);
        startActivity(PrintIntentHelper.copyIntent(getIntent()).setClass(this, IJPrintSettingActivity.class));
        if (finishSelf) {
            finish();
        }
    }

    public void refreshPrinter(@Nullable Printer printer) {
        printerRepository.savePrinter(printer);
    }

    /** The device answers at its tracked address: its information is brought up to date. */
    public static void proceedWithDevice(EulaActivity activity, PrinterDeviceInfo holder) {
        CNMLDevice device = holder.device;
        device.setUpdateReceiver(new DeviceUpdateListener(activity));
        if (device.update(Arrays.asList(UPDATE_KEYS)) != 0) {
            activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG");
        }
    }

    @Override
    public void onResult(@NonNull CNMLDevice device, int scanResult, int printResult) {
        additionalUpdaterFinishNotify(device, scanResult, printResult);
    }

    /** The scan capability update is over: the scan check runs on the UI thread. */
    public void additionalUpdaterFinishNotify(CNMLDevice device, int scanResult, int printResult) {
        additionalUpdater = null;
        new Handler(Looper.getMainLooper()).post(new ScanSupportCheckTask(scanResult, device, this));
    }

    /** The rules let the shared page through: the page in the WebView is saved to uri, then opened. */
    public void startPrefetch(ArrayList<Uri> uris, Uri uri) {
        WebView webView = mWebView;
        if (webView == null || webView.getUrl() == null) {
            fetchError = FetchError.FETCH_INVALID_RULES;
            finishWithError();
            return;
        }
        String url = webView.getUrl();
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> WebAccessibilityProceedCoroutine.INSTANCE
                        .proceedAfterWebAccessibilityAllowed(this, webView, url, uri, uris, continuation));
    }

    /** Opens the viewer on the shared pages; archive is the saved page, null when saving failed. */
    public void onArchiveFinished(ArrayList<Uri> uris, @Nullable Uri archive) {
        Intent intent = PrintIntentHelper.copyIntent(getIntent());
        intent.setClass(this, ViewerActivity.class);
        UriListParcelable viewerParams = new UriListParcelable();
        viewerParams.data.uris = uris;
        PrintIntentHelper.setViewerParams(intent, viewerParams);
        intent.putExtra("extra_mhtml", archive);
        goToNextScreen(intent);
    }

    /** The files of a shared job are opened in the viewer with the job's identifiers. */
    public static void onSharedFilesCollected(EulaActivity activity, ArrayList<Uri> uris, int mode, @Nullable String jobId,
            @Nullable String printerName, @Nullable String jobName, @Nullable Uri outputUri) {
        Intent intent = PrintIntentHelper.copyIntent(activity.getIntent());
        intent.setClass(activity, ViewerActivity.class);
        UriListParcelable viewerParams = new UriListParcelable();
        viewerParams.data.uris = uris;
        viewerParams.data.title = jobName;
        viewerParams.data.subtitle = printerName;
        PrintIntentHelper.setViewerParams(intent, viewerParams);
        intent.putExtra("midaNixJobId", jobId);
        intent.putExtra("midaNixPath", outputUri != null ? outputUri.toString() : null);
        activity.goToNextScreen(intent);
    }

    /** Shown while the cloud registration runs; the view model's event dismisses it. */
    public static class CpcRegistrationDialog extends DialogFragment {
        @NonNull
        @Override
        public android.app.Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            setCancelable(false);
            return new AlertDialog.Builder(requireContext()).setView(new ProgressBar(requireContext())).create();
        }
    }

    /** Keeps the agreement pages in the WebView and ends the loading view when a page is done. */
    public class EulaWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            mIsLoading = false;
            updateProgress(100);
        }
    }

    /** Receives a page capture's status codes: -1 failed, 3 progress changed. */
    public class ProgressHandler extends Handler {
        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == -1) {
                finishWithError();
            }
        }
    }

    /**
     * Shared images go on once this screen has resumed, a link from outside to its screen (IncomingLinks);
     * anything else to nextScreen, then a notification's action (notif_type, action_type) runs on the
     * incoming intent.
     */
    @SuppressWarnings("unchecked")
    public void onEulaAccepted() {
        if (launchState != null) {
            new Handler(Looper.getMainLooper()).post(
                    new EulaLaunchTask(launchState, this, ImageData.fromUris((List<Uri>) launchState.selected)));
            return;
        }
        if (IncomingLinks.route(this)) {
            return;
        }
        goToNextScreen(nextScreen);
        NotificationIntentHandler.handleIntent(getIntent(), this, mPrinterManagerApplicationService);
    }

    /** Back to the home tabs with the extras this screen was started with (a notification's among them). */
    @Override
    public void returnToTabs() {
        startActivity(new Intent(this, BaseTabActivity.class).putExtras(getIntent())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public void goToNextScreen(@Nullable Intent next) {
        if (next == null) {
            returnToTabs();
            return;
        }
        startActivity(next);
        finish();
    }

    public void showActivityNotFound() {
        Toast.makeText(this, R.string.n22_21_msg_cant_open_web_browser, Toast.LENGTH_SHORT).show();
    }

    public EulaActivityViewModel getViewModel() {
        return new ViewModelProvider(this).get(EulaActivityViewModel.class);
    }

    public EulaActivityViewModel getEulaViewModel() {
        return getViewModel();
    }

    public EulaActivityViewModel obtainViewModel() {
        return getViewModel();
    }

    @Nullable
    public WebView getWebView() {
        return mWebView;
    }

    public void moveToNextScreen(int nextScreenType) {
        goToNextScreen(nextScreen);
    }

    public void updateState(int state) {
        mState = state;
    }

    /** Shows the message with an OK button, once for each tag. */
    public void showAlert(int messageId, String tag) {
        runOnUiThread(() -> {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag(tag) == null) {
                ConfirmDialog.newWithMessageIds(null, messageId, R.string.n7_18_ok, 0, true).show(fm, tag);
            }
        });
    }

    public void showMessage(@Nullable String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.n7_18_ok, null).show();
    }

    /** Shows the loading view at percent; 100 hides it. */
    public void updateProgress(int percent) {
        if (mLoadingView == null) {
            return;
        }
        mLoadingView.setVisibility(percent < 100 ? View.VISIBLE : View.GONE);
        if (mLoadingView instanceof ProgressBar) {
            ((ProgressBar) mLoadingView).setProgress(percent);
        }
    }

    public void showProgress(int percent) {
        updateProgress(percent);
    }

    /** Ends the screen after fetchError stopped the shared page. */
    public void finishWithError() {
        finished = true;
        updateProgress(100);
        setResult(RESULT_CANCELED);
        finish();
    }
}
