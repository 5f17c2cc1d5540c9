/*
 * Runs the print screen for one job: it reads the images or document pages from the launching
 * intent, loads the selected printer, and checks that every URI can be opened. It then starts and
 * binds PrintService, and once the binding completes it builds the page list and starts a worker
 * thread that hands the job to the service. From then on, progress comes in two ways: local
 * broadcasts from the service and a two-second poll timer both feed updateState, which drives the
 * status text, progress bar, preview thumbnail, sheet counter and analytics counters. The job ends
 * through finishWithMode, which releases the service, the print lock and temporary files before it
 * either offers a rating prompt or opens a support page in the browser. The activity keeps shared
 * mutable state (print state, error code, printed count and the finishing and cancel flags), and
 * the service callbacks, dialogs and lifecycle methods all read and update it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.Analytics;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.AppSession;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.DeviceInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PrintServiceLock;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PrinterRegistry;
import jp.co.fenrovex.bsd.ad.pixmaprint.injection.AppInjector;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.IntentOptions;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.PaperMargins;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.PrintJobParams;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.finish.FinishProcess;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.rating.RatingPrompt;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.review.queue.JobQueue;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.NetworkPriority;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.service.review.queue.data.JobEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.service.review.queue.data.PrintJobRequest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.dialog.DialogFactory;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ReviewIntentOptions;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ToastHelper;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrintOptions;
import printer.Printer;
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterFactory;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.PrinterExtensionManager;
import jp.co.fenrovex.bsd.ad.sdk.extension.screen.LockScreenChecker;
import jp.co.fenrovex.bsd.ad.sdk.extension.ui.dialog.Dialogs;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.PaperUtils;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.file.PrintRegistry;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.file.UriFileUtil;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.image.ImageResolution;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.image.PrintImage;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.image.ThumbnailLoader;
import jp.co.fenrovex.bsd.ad.sdk.extension.util.permission.PermissionHelper;
import jp.co.fenrovex.bsd.ad.sdk.ij.setting.PrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.lf.printer.LfPrinter;
import jp.co.fenrovex.bsd.ad.sdk.lf.printer.RollPrintSettings;
import jp.co.fenrovex.bsd.ad.sdk.lf.util.RollPaperUtils;

public class IJPrintingActivity extends BaseActivity implements RatingPrompt.Listener {
    private static final String ACTION_LAUNCH_BROWSER = "LaunchBrowser";
    private static final String ACTION_LAUNCH_REVIEW = "LaunchReview";
    /**
     * Format string with seven %s slots. The support-code button fills them in order with the OS
     * version, the model name with spaces encoded, the PDR id, those three again, and finally the
     * current error code.
     */
    private static final String SUPPORT_URL = "http://support.example/rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s";
    /**
     * Analytics category and counter names. Each counter is passed to AppSession.countEvent
     * together with the printer name from AppSession.getPrinterName, so counts are kept per
     * printer model.
     */
    private static final String CATEGORY_SOURCE = "Printing";
    private static final String EVENT_APP_PRINT = "APPrint";
    private static final String EVENT_BORDERLESS_EXTENSION_DEFAULT = "BorderlessExtensionDefault";
    private static final String EVENT_CAPTURE_COPY = "CaptureCopy";
    private static final String EVENT_DOCUMENT_PRINT = "DocumentPrint";
    private static final String EVENT_EXTENDED_DOCUMENT_PRINT = "ExtDocumentPrint";
    private static final String EVENT_EXTENDED_PHOTO_PRINT = "ExtPhotoPrint";
    private static final String EVENT_EXTENDED_PRINT = "ExtPrintTimes";
    private static final String EVENT_IMAGE_CORRECTION_ON = "ImageCorrectionON";
    private static final String EVENT_PHOTO_PRINT = "PhotoPrint";
    private static final String EVENT_PHOTO_PRINT_BY_NAVI = "PhotoPrintByNavigation";
    private static final String EVENT_PRINTED_IMG_COUNT_FROM_APRICOT_APP = "PrintedNumFromApricot";
    private static final String EVENT_PRINT_COUNT_TRIMING_ON = "PrintCountTrimingOn";
    private static final String EVENT_PRINT_ERROR = "PrintError";
    private static final String EVENT_PRINT_SCALING = "PrintScaling";
    private static final String EVENT_PRINT_TIMES = "PrintTimes";
    private static final String EVENT_SHARPNESS_ON = "SharpnessON";
    private static final String EVENT_WIFI_DIRECT_PRINT = "WifiDirectPrint";
    /**
     * Extra keys that setPrintResult writes into the result intent for the caller: the printed
     * sheet count, the list of page indexes counted as printed, and the total count.
     */
    private static final String NOTIFY_PRINTED_IMG_COUNT = "parms.PRINT_SUCCESS_NUM";
    private static final String NOTIFY_PRINTED_PAGES = "parms.PRINT_SUCCESS_PAGES";
    private static final String NOTIFY_PRINTED_PAGES_COUNT = "parms.PRINT_SUCCESS_TOTAL_PAGES";
    /**
     * Scale of the progress bar. refreshLayout sets the indicator maximum to this value and
     * updateProgress works in these units, so 1000 is 10% and the value is capped at 9999 until
     * the job reports completion.
     */
    private static final int PROGRESS_FULL = 10000;
    private static final int PROGRESS_INITIAL_VALUE = 0;
    /**
     * Shared session used for counters, the last-connection preference and the analytics-mode
     * setting. Counters are only persisted when save() is called on it.
     */
    AppSession app;
    /**
     * Guards the error and cancel counters so that at most one PrintError or PrintCancel event is
     * recorded per job, whichever path (busy service, state 11, state 12, forced finish) gets
     * there first.
     */
    private boolean errorLogged;
    private String jobTitle;
    /**
     * printMode and printQuality come from the intent and are passed unchanged to
     * PrintService.startPrint by the worker thread.
     */
    private int printMode;
    private int printQuality;
    /**
     * True only between onServiceConnected and an unbind or disconnect. The poll timer,
     * setPrintResult and onResume check it before they touch printService.
     */
    private boolean serviceBound;
    private PrintService printService;
    private LocalBroadcastManager broadcastManager;
    /**
     * Tracks whether statusReceiver is currently registered with the local broadcast manager, so
     * onPause and onCreateDialog unregister it at most once.
     */
    private boolean receiverRegistered;
    /**
     * Images or pages from the intent, in the caller's order. The thumbnail loader indexes into
     * this list, and applyMargins may replace it with a new list of the same objects.
     */
    List<PrintImage> images;
    private View imageFrame;
    /**
     * Number of sheets the service reports as printed. It is updated from broadcasts and from
     * printService.printedSheets on resume, and updateState compares it with lastPrintedIndex.
     */
    private int printedCount;
    ContentResolver contentResolver;
    /**
     * Set once the connected apparatus name has been written, so registerApparatus saves the
     * printer at most once even though both a broadcast and onResume can trigger it.
     */
    private boolean apparatusNameUpdated;
    private JobQueue jobQueue;
    private PrinterExtensionManager printerManager;
    private Printer printer;
    /**
     * Zero selects photo settings and copies everywhere in this class. Any other value selects
     * document settings, and logPrintEvent counts document events only for 1.
     */
    private int printType;
    private String sessionId;
    private boolean captureCopy;
    private boolean fromNavigation;
    private boolean fromApricot;
    private boolean silentMode;
    private boolean nfcActive;
    private boolean wifiDirectEnabled;
    private boolean duplexEnabled;
    private boolean easyRegistration;
    /**
     * Copies per job, read from the printer's photo or document copy setting in onCreate.
     * onServiceConnected repeats the page list this many times.
     */
    private int copies = 1;
    /**
     * selectedUris holds the image URIs in reverse order of images and is what onServiceConnected
     * copies into printUris. pendingUris is the reverse of selectedUris, which puts it back in
     * images order so its indexes match the thumbnail loader.
     */
    private final ArrayList<Uri> selectedUris = new ArrayList<>();
    private final ArrayList<Uri> printUris = new ArrayList<>();
    private final ArrayList<Uri> pendingUris = new ArrayList<>();
    /**
     * Set only when the support-code button is pressed while the screen is locked. A non-null
     * value makes the cancel state (12) finish with mode 2, which opens this URI after teardown.
     */
    private Uri browserUri = null;
    /**
     * errorState and cancelled pick the outcome passed to RatingPrompt.shouldShow in
     * launchOrFinish: 1 when an error was seen, otherwise 2 when cancelled, otherwise 0.
     * errorState also decides whether a user cancel is counted as an error.
     */
    private boolean errorState = false;
    private boolean cancelled = false;
    private ThumbnailLoader thumbnailLoader = null;
    /**
     * Created while the activity is being constructed, so it posts to the main thread. The poll
     * timer uses it to run UI updates off the timer thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Once bound, prepares the page list and starts printing. This is the only place the worker
     * thread is started, so printing begins only after onCreate got the print lock and the bind
     * succeeded.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            serviceBound = true;

            //  get PrintService from connected binder object
            printService = ((PrintService.LocalBinder) iBinder).getService();

            // Resets the progress state to preparing with no error and zero progress before
            // anything is shown, so a rebind does not show stale values from an earlier
            // connection.
            printState = 1; // preparing
            errorCode = null;
            progressValue = 0;

            // A missing printer cannot reach here from onCreate, which returns before binding. The
            // check still shows the application-error dialog instead of letting the worker thread
            // dereference null.
            if (printer == null) {
                showDialogSafely(11);
                return;
            }

            // Clears the outcome flags so that the rating prompt and the error or cancel counters
            // only reflect this print run.
            errorState = false;
            cancelled = false;

            // Copies the list so the duplex padding below does not change selectedUris, which
            // onResume and the page checks rely on.
            ArrayList arrayList = new ArrayList(selectedUris);
            if (printer instanceof IjCsPrinterExtension) {
                PrintSettings printSettings = getPrintSettings();
                // pad odd page counts with an empty page for duplex printing
                if (arrayList.size() % 2 == 1 && printSettings.duplexPrint != 1 && printSettings.duplexPrint != 65535) {
                    // A blank entry is put at the front so pages pair up onto sheets. For example,
                    // 3 pages become 4 entries (two sheets). Any duplexPrint value other than 1 or
                    // 65535 is treated as duplex, here and in setPrintResult, updatePrintCount and
                    // applyMargins.
                    arrayList.add(0, Uri.parse(""));
                }
            } else if (printer instanceof LfPrinter) {
                // Large-format printers only get roll-usage counters here. The values themselves
                // are not changed.
                RollPrintSettings rollSettings = getRollPrintSettings();
                if (rollSettings.printSize == 61439) {  // Actual Size Print
                    app.countEvent("ActualSizePrint", AppSession.getPrinterName(printer), 1).save();
                } else if (rollSettings.printSize == 61438) {   // Fit to roll printing
                    app.countEvent("RollFitPrint", AppSession.getPrinterName(printer), 1).save();
                }
                if (rollSettings.paperSource == 39) { // Roll 1 is selected
                    app.countEvent("Roll1Select", AppSession.getPrinterName(printer), 1).save();
                } else if (rollSettings.paperSource == 37) {
                    app.countEvent("CutSelect", AppSession.getPrinterName(printer), 1).save();
                }
            }

            //  copy whole arrayList
            printUris.clear();
            // Repeats the whole page list once per copy. For example, 3 duplex pages padded to 4,
            // with 2 copies, give 8 entries. refreshLayout then takes totalPages from this size.
            for (int i = 0; i < copies; i++) {
                printUris.addAll(arrayList);
            }

            //  start to print from here
            new PrintWorkerThread().start();

            //  start to show print progress
            refreshLayout();
        }

        // Only clears the flag. printService keeps its last reference, but every caller checks
        // serviceBound first.
        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            /** called when the connection to the service has
             * been unexpectedly lost -- that is, its process crashed */
            serviceBound = false;
        }
    };
    /**
     * Receives the service's local broadcasts while the activity is resumed. It is registered in
     * onResume and unregistered in onPause or when a dialog is created.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // broadcasts from PrintService that update the print progress
            String action = intent.getAction();

            switch (action) {
                case "action.print_service.notify_status":
                    // A status broadcast updates the on-screen texts only when the state or
                    // support code actually changed (see isStatusChanged). Progress and the
                    // printed count are updated either way.
                    int statusCode = intent.getIntExtra("extra.status", 0);
                    String msg4Log = intent.getStringExtra("extra.support_code");

                    // update print status, progress indicator and support code button
                    updateState(statusCode, msg4Log, isStatusChanged(statusCode, msg4Log));
                    break;

                case "action.print_service.notify_sheets":
                    int refreshCount = intent.getIntExtra("extra.num_printed_sheets", 0);
                    // The sheet count is stored first, and then updateState is called with the
                    // current state and code and a forced UI refresh, so the counter and preview
                    // move on at once.
                    printedCount = refreshCount;

                    // update printer preview image and page count label
                    updateState(printState, errorCode, true);
                    break;

                // Sent once the printer's IP address is known. registerApparatus writes the
                // connected apparatus name at most once per activity.
                case "action.print_service.notify_ip_resolved":
                    // printer IP address resolved
                    registerApparatus();
                    break;
            }
        }
    };

    /**
     * Views are looked up again by refreshLayout each time the layout is inflated. They stay null
     * until the first refreshLayout, which refreshDisplay checks for.
     */
    private TextView stateText = null;
    private TextView countText = null;
    private TextView errorText = null;
    private LinearLayout infoLayout = null;

    private TextView paperSizeText = null;
    private TextView paperTypeText = null;
    private ImageView previewImage = null;
    private ImageView failureImage = null;
    private ProgressBar loadingBar = null;

    private ProgressIndicator progressIndicator = null;
    private TextView supportCodeButton = null;
    private TextView cancelButton = null;

    /**
     * modelName (spaces encoded as %20) and pdrId are read from the printer in refreshLayout. The
     * support-code button appears only when both are set and pdrId is non-empty.
     */
    private String modelName = null;
    private String pdrId = null;
    private String errorCode = null;
    /**
     * Last print state received from the service, starting at 1 (preparing). updateState writes it
     * and isStatusChanged compares against it.
     */
    private int printState = 1;
    private int progressValue = PROGRESS_INITIAL_VALUE;
    /**
     * Printed count already reflected on screen, with -1 meaning nothing shown yet. refreshDisplay
     * does nothing until updateState has set it.
     */
    private int lastPrintedIndex = -1;
    /**
     * Total page entries, -1 until known. updateState fills it from printUris when it is negative,
     * and refreshLayout resets it after the list is built.
     */
    private int totalPages = -1;
    /**
     * True while this activity holds PrintServiceLock. Each release path (releaseResources,
     * onDestroy, launchOrFinish) clears it so the lock is released at most once.
     */
    private boolean printServiceStarted = false;
    private Timer pollTimer = null;
    private Handler callbackHandler = null;
    /**
     * First non-empty support code seen during the job. It is handed to the review job queue when
     * printing finishes, even if later states clear errorCode.
     */
    private String firstErrorCode = null;
    /**
     * Set by the first finishWithMode call. Later finish calls only complete the close, and no new
     * dialogs or receiver registrations happen afterwards.
     */
    private boolean finishing = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit window surface, presumably for preview bitmaps; the shown code does
        // not say why.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same local broadcast manager instance registers and unregisters statusReceiver.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        printServiceStarted = false;
        browserUri = null;
        contentResolver = getContentResolver();
        app = AppSession.getInstance();
        errorLogged = false;

        AppInjector.init(getApplication());
        jobQueue = AppInjector.getJobQueue();
        // Tells the review job queue that printing has begun. It is notified before any of the
        // early returns below, so every launch of the screen is reported.
        jobQueue.notifyEvent(JobEvent.PRINT_STARTED);

        // The value from BaseActivity is only a fallback. It is overwritten from the intent
        // options a few lines later.
        printType = defaultPrintType;

        // Read intent
        Intent intent = getIntent();
        IntentOptions options = parseIntentOptions(intent);
        PrintJobParams params = parsePrintJobParams(intent);

        printType = options.printType;

        // if image list does not exist, it will be better to throw an exception than to continue
        images = params.images;
        // Without a list, selectedUris and the thumbnail loader cannot be built, so the activity
        // fails immediately.
        if (images == null) {
            throw new IllegalStateException();
        }
        sessionId = params.sessionId;
        jobTitle = params.jobTitle;
        printMode = params.printMode;
        printQuality = params.printQuality;

        captureCopy = options.captureCopy;
        fromNavigation = options.fromNavigation;
        fromApricot = options.fromApricot;
        silentMode = options.silentMode;

        easyRegistration = easyRegistrationMode;

        wifiDirectEnabled = wifiDirect;
        nfcActive = activeNfc;
        duplexEnabled = duplex;

        printerManager = new PrinterExtensionManager(this);
        // Easy-registration launches load the printer through PrinterExtensionManager, and others
        // through PrinterFactory. The finish path later copies settings back into the stored
        // printer for the easy-registration case.
        if (easyRegistration) {
            printer = printerManager.load(easyRegistration);
        } else {
            printer = (Printer) new PrinterFactory(this).load();
        }
        // With no printer, the app-error dialog is shown and nothing else runs. onResume then
        // returns early because selectedUris is empty.
        if (printer == null) {
            showDialogSafely(11);
            return;
        }

        if (captureCopy) {
            // when capture copy, margin should always be set
            applyMargins(options.paperSize);
        }

        // mark the printer as used for printing
        if (!printer.isPrintExecuted()) {
            // The flag is saved through the same store the printer came from: the extension
            // manager for IjCs printers, otherwise PrinterFactory.
            printer.setPrintExecuted(true);
            if (printer instanceof IjCsPrinterExtension) {
                printerManager.save(printer);
            } else {
                new PrinterFactory(this).save(printer);
            }
        }

        // Photo jobs use the image copy count and document jobs use the document copy count. When
        // the job finishes, updateState resets the matching count to 1.
        copies = printType == 0 ?
                printer.getImgPrintCopies() : printer.getDocPrintCopies();

        // An empty list shows the no-image dialog, whose OK button finishes with RESULT_CANCELED.
        if (images.size() == 0) {
            showDialogSafely(6);
            return;
        }

        // create a list of selected URIs (images or document pages)
        selectedUris.clear();
        int selectedCount = images.size();
        // reverse list of images
        for (int i = 0; i < selectedCount; i++) {
            PrintImage pimg = images.get(selectedCount - 1 - i);
            Uri uri = pimg.uri;
            try {
                if (isReadable(uri)) {
                    selectedUris.add(uri);
                } else {
                    showDialogSafely(6);
                    return;
                }
            } catch (Exception e) {
                showDialogSafely(6);
                return;
            }
        }

        // A mismatch can only happen if some URI was skipped without returning. It is treated as
        // an application error.
        if (selectedCount != selectedUris.size()) {
            showDialogSafely(11);
            return;
        }

        // Finds the largest image resolution by pixel area on a background thread, so the file
        // probing does not block the UI. The result is only stored in the session.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Calculating the largest image resolution as reference
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                int maxWidth = 0;
                int maxHeight = 0;
                for (PrintImage image : images) {
                    Uri imageUri = image.uri;
                    String filePath = UriFileUtil.getPath(contentResolver, imageUri);
                    int imageWidth = ImageResolution.getWidth(filePath);
                    int imageHeight = ImageResolution.getHeight(filePath);
                    // Strict comparison keeps the first of equal-area images. For example,
                    // 4000x3000 and then 3000x4000 both have area 12,000,000, so 4000x3000 stays.
                    if (maxWidth * maxHeight < imageWidth * imageHeight) {
                        maxWidth = imageWidth;
                        maxHeight = imageHeight;
                    }
                }

                // save the largest resolution found
                String mOldMaxResolution = app.compareResolution("MaxImgResolution", maxWidth, maxHeight);
                // compareResolution returns a value only when something should be stored. A null
                // result leaves the saved value unchanged.
                if (mOldMaxResolution != null) {
                    app.putString("MaxImgResolution", mOldMaxResolution);
                }
            }
        }).start();

        pendingUris.clear();
        // Reversing selectedUris again restores images order. updatePreview relies on this to turn
        // a printed URI back into a thumbnail index.
        for (int i = selectedUris.size() - 1; i >= 0; i--) {
            pendingUris.add(selectedUris.get(i));
        }

        String deviceInfo = AppSession.getPrinterName(printer);
        // These counters are saved together by app.save() below.
        app.countEvent(EVENT_PRINT_TIMES, deviceInfo, 1);
        if (launchedExternally) {
            app.countEvent(EVENT_EXTENDED_PRINT, deviceInfo, 1);
        }
        switch (params.contentKind) {
            case 1:
                app.countEvent((params.localFile) ? "DocPrintLocalPDF" : "DocPrintServerPDF", deviceInfo, 1);
                break;

            case 2:
            case 3:
            case 4:
                app.countEvent("DocPrintServerOffice", deviceInfo, 1);
                break;

            default:
                break;
        }
        // Connection type 2 counts as a Wi-Fi Direct print. Otherwise the app-print counter is
        // bumped only when the printer is on the same access point as the device.
        if (printer.getConnectionType() == 2) {
            app.countEvent(EVENT_WIFI_DIRECT_PRINT, deviceInfo, 1);
        } else if (printer.isSameAsConnectedAP(this)) {
            app.countEvent(EVENT_APP_PRINT, deviceInfo, 1);
        }
        app.save();

        // Only one print screen at a time may own the print service. Acquiring the lock sets
        // printServiceStarted so that every exit path releases it.
        if (PrintServiceLock.acquire()) {
            printServiceStarted = true;
            //  Start PrintService
            Intent printServiceIntent = new Intent(this, PrintService.class);
            startService(printServiceIntent);
            // BIND_AUTO_CREATE creates the service if needed. startService beforehand keeps it
            // running independently of the binding until releaseResources calls stopSelf.
            bindService(printServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            // If another print already holds the lock, the busy dialog is shown and one PrintError
            // event is recorded.
            showDialogSafely(8);
            if (!errorLogged) {
                AppSession analytics = app;
                String name = AppSession.getPrinterName(printer);
                analytics.countEvent(EVENT_PRINT_ERROR, name, 1).save();
                errorLogged = true;
            }
        }
    }

    /**
     * Reports whether the content resolver can open the URI. readable becomes true as soon as
     * openInputStream returns without throwing, so a null stream still counts as readable.
     * Exceptions and out-of-memory errors during the open return false.
     */
    private boolean isReadable(Uri uri) {
        boolean readable = false;
        if (uri == null) {
            return false;
        }

        InputStream inputStream;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            readable = true;

            if (inputStream == null) {
                return readable;
            }
        } catch (Exception e) {
            return readable;
        } catch (OutOfMemoryError e) {
            // An out-of-memory error while opening triggers a garbage-collection hint and reports
            // the URI as unreadable.
            System.gc();
            return readable;
        }

        try {
            // The stream is only opened to test access. A failure to close it does not change the
            // result.
            inputStream.close();
        } catch (IOException e) {
            // nothing
        }
        return readable;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty list means onCreate stopped early with a dialog. There is then nothing to poll
        // or preview.
        if (selectedUris.size() == 0) {
            return;
        }

        // load thumbnails for photo printing
        if (printType == 0) {
            thumbnailLoader = new ThumbnailLoader();
            if (callbackHandler == null) {
                callbackHandler = new Handler(new Handler.Callback() {
                    @Override
                    final public boolean handleMessage(Message msg) {
                        // Message 1 means a thumbnail is ready, so the preview is refreshed.
                        // Message 2 shows the application-error dialog. Returning false lets the
                        // Handler's own handleMessage run as well.
                        switch(msg.what) {
                            case 1:
                                refreshDisplay();
                                break;

                            case 2:
                                showDialogSafely(11);
                                break;

                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
            thumbnailLoader.start(this, callbackHandler, images, getContentResolver());
        }

        // update print results on screen
        refreshDisplay();

        // poll the print progress every 2 seconds
        pollTimer = new Timer(true);
        // Starts at once and then repeats every 2000 ms on a daemon timer thread. The UI update is
        // posted to the main thread so progress keeps advancing between service broadcasts.
        // onPause cancels the timer, and so does updateState on completion.
        pollTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                if(serviceBound) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            updateProgress(printState, printedCount);
                        }
                    });
                }
            }
        }, 0, 2000);

        // Once finishing has begun, the receiver is not registered again and the service is not
        // queried. The timer above was still started and runs until onPause.
        if (finishing) {
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.print_service.notify_status");
        intentFilter.addAction("action.print_service.notify_sheets");
        intentFilter.addAction("action.print_service.notify_ip_resolved");
        broadcastManager.registerReceiver(statusReceiver, intentFilter);
        receiverRegistered = true;

        PrintRegistry.refresh(this);

        // Broadcasts sent while paused were missed, so the current sheet count, status and support
        // code are read directly from the service and the screen is brought up to date.
        if (serviceBound) {
            // printed sheets count
            printedCount = printService.printedSheets;

            // query current status and support code
            int queryState = printService.getStatus();
            String queryCode = printService.getSupportCode();

            updateState(queryState, queryCode, isStatusChanged(queryState, queryCode));

            // Covers an IP resolution that happened while the receiver was unregistered.
            if (printService.ipResolved) {
                registerApparatus();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // refreshLayout reinflates the orientation-specific layout and carries over the visible
        // texts, and refreshDisplay then redraws the preview and count.
        refreshLayout();
        refreshDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Broadcasts are only handled in the foreground. onResume catches up by querying the
        // service.
        if (receiverRegistered) {
            broadcastManager.unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }

        if(thumbnailLoader != null) {
            thumbnailLoader.stop();
            thumbnailLoader = null;
        }

        if(pollTimer != null) {
            pollTimer.cancel();
            pollTimer.purge();
        }

        // Check android display lock screen
        LockScreenChecker permissionHelper = getLockScreenChecker();
        // While printing over Wi-Fi Direct or LE handover with background printing not allowed,
        // locking the screen cancels the job. It is finished with mode 1 (interrupt toast and
        // error or cancel counter), unless the activity is already finishing.
        if ((wifiDirectEnabled || leHandoverEnabled) && permissionHelper.isLocked() && !allowBackgroundPrinting && !isFinishing()) {
            // force to finish if screen is turned off
            cancelled = true;
            Intent cancelIntent = new Intent();
            setPrintResult(Activity.RESULT_CANCELED, cancelIntent);
            finishWithMode(1);
        }
    }

    /**
     * Tears down the job: it stops and unbinds the service, releases the print lock, deletes
     * temporary image files, and records the connection kind of this print. It is called from
     * finishWithMode for modes 0 and 1.
     */
    private void releaseResources() {
        // Stop and unbind PrintService
        if (serviceBound) {
            // stopSelf is needed because the service was also started with startService, and
            // unbinding alone would leave it running.
            printService.stopSelf();
            unbindService(serviceConnection);
            serviceBound = false;
        }

        if (printServiceStarted) {
            PrintServiceLock.release();
            printServiceStarted = false;
        }

        // remove temporary image files
        if (images != null) {
            ContentResolver resolver = getContentResolver();
            Iterator<PrintImage> iterator = images.iterator();
            while (iterator.hasNext()) {
                PrintImage image = iterator.next();
                Uri uri = image.tempUri;
                // Only temporary files are deleted, so the user's original images are left alone.
                // Delete failures are ignored so that cleanup continues with the next image.
                if (uri != null && UriFileUtil.isTemporary(resolver, uri)) {
                    String dirPath = UriFileUtil.getPath(resolver, uri);
                    if (dirPath != null) {
                        try {
                            UriFileUtil.delete(dirPath);
                        } catch (Exception e) {
                            // nothing
                        }
                    }
                }
            }
        }

        if (printer == null) {
            // No printer was loaded, so there is no connection kind to save.
        } else if (printer.getConnectionType() == 2) {
            app.putInt("LatestPrintConType", 3);
        } else if (printer.isSameAsConnectedAP(this)) {
            app.putInt("LatestPrintConType", 2);
        } else {
            app.putInt("LatestPrintConType", 1);
        }
        app.save();
    }

    @Override
    public void onDestroy() {
        // Releases the network priority that PrintWorkerThread acquired, choosing the Wi-Fi Direct
        // or Wi-Fi tag by the same connection-type check.
        if (printer == null) {
            // No printer was loaded, so no network was taken.
        } else if (printer.getConnectionType() == 2) {
            NetworkPriority.releaseWifiDirect("print_via_wifi_direct");
        } else {
            NetworkPriority.releaseWifi("print_via_wifi");
        }

        // These releases only act if releaseResources did not already run, because both steps
        // clear their flags.
        if (printServiceStarted) {
            PrintServiceLock.release();
            printServiceStarted = false;
        }

        // unbound from service
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }

        // Swallowing the back key means the screen can only be left through the cancel button, a
        // dialog or a forced finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;  // ignore back key
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Puts the printed pages and counts into the activity result. Unless the service is bound,
     * only the result code and intent are set.
     */
    private void setPrintResult(int resultCode, @NonNull Intent intent) {
        // printedCount is adjusted in three steps: it is doubled for duplex, the pages from extra
        // copies are subtracted, and it is capped to the image count. The pages then reported are
        // the last N indexes of images, minus the service's error pages.
        if (printService != null && serviceBound) {
            int successPrintedCount = printedCount;

            // for duplex print
            if (printer instanceof IjCsPrinterExtension) {
                PrintSettings printSettings = getPrintSettings();
                if (printSettings.duplexPrint != 1 && printSettings.duplexPrint != 65535) {
                    successPrintedCount *= 2;
                }
            }

            // pages belonging to the extra copies
            int subTotalPrintedCount = printUris.size() - (printUris.size() / copies);

            successPrintedCount -= subTotalPrintedCount;
            // If nothing is left after the copies are removed, the result is returned without page
            // extras or navigation counters.
            if (successPrintedCount <= 0) {
                setResult(resultCode, intent);
                return;
            }

            // fit back to list size
            if (successPrintedCount > images.size()) {
                successPrintedCount = images.size();
            }

            // Example: 3 images with 2 successes give firstPage 1 and lastPage 3, so indexes 1 and
            // 2 are reported unless they are in printService.errorPages.
            int firstPage = images.size() - successPrintedCount;
            int lastPage = images.size();
            ArrayList<Integer> successPages = new ArrayList<>();

            List<Integer> errPages = printService.errorPages;
            for (int i = firstPage; i < lastPage; i++) {
                if (!errPages.contains(i)) {
                    successPages.add(i);
                }
            }
            intent.putIntegerArrayListExtra(NOTIFY_PRINTED_PAGES, successPages);
            intent.putExtra(NOTIFY_PRINTED_PAGES_COUNT, printedCount);

            if (fromNavigation) {
                String deviceInfo = AppSession.getPrinterName(printer);
                AppSession.getInstance().countEvent(EVENT_PHOTO_PRINT_BY_NAVI, deviceInfo, printedCount).save();
            }
            if (fromApricot) {
                String deviceInfo = AppSession.getPrinterName(printer);
                AppSession.getInstance().countEvent(EVENT_PRINTED_IMG_COUNT_FROM_APRICOT_APP, deviceInfo, printedCount).save();
            }

            intent.putExtra(NOTIFY_PRINTED_IMG_COUNT, printedCount);
            setResult(resultCode, intent);
        } else {
            // The service was never bound (no printer, or it failed to start): only the result.
            setResult(resultCode, intent);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // The browser-error dialog just closes. Every other id goes through the branch below.
            case 12:
                return new Dialogs.AlertDialogBuilder(this)
                        .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                        .setPositiveButton(R.string.n7_18_ok, null)
                        .create();

            default:
                // Unregistering here stops further service broadcasts from changing the screen
                // while a dialog is shown. This also applies to ids the base class handles.
                if (receiverRegistered) {
                    broadcastManager.unregisterReceiver(statusReceiver);
                    receiverRegistered = false;
                }

                Dialog dialog = super.onCreateDialog(id);
                // Ids 4, 6, 8 and 11 get dialogs built here. Any other id returns the base class
                // dialog unchanged.
                if (id != 4) {  // print finished
                    if (id != 6) {  // image could not be loaded
                        if (id != 8) {  // print service already in use
                            if (id != 11) { // application error
                                return dialog;
                            } else {
                                // Cancelling the error dialog finishes with RESULT_CANCELED, and
                                // showing it marks the job as failed for the rating choice.
                                AlertDialog errDialog = DialogFactory.createErrorDialog(this, getString(R.string.n17_9_app_error), getString(R.string.n17_11_msg_app_error));
                                errDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialogInterface) {
                                        setPrintResult(Activity.RESULT_CANCELED, new Intent());
                                        finish();
                                    }
                                });
                                errDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public final void onShow(DialogInterface dialogInterface) {
                                        errorState = true;
                                    }
                                });

                                return errDialog;
                            }
                        } else {
                            // The busy-service dialog marks the job as cancelled, not failed, when
                            // shown. Its OK button finishes with RESULT_CANCELED.
                            AlertDialog doneDialog = new Dialogs.AlertDialogBuilder(this)
                                    .setMessage(R.string.n17_10_msg_used)
                                    .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface di, int which) {
                                            setPrintResult(Activity.RESULT_CANCELED, new Intent());
                                            finish();
                                        }
                                    })
                                    .create();
                            doneDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public final void onShow(DialogInterface di) {
                                    cancelled = true;
                                }
                            });

                            return doneDialog;
                        }
                    } else {    // image could not be loaded
                        AlertDialog noImageDialog = new Dialogs.AlertDialogBuilder(this)
                                .setMessage(R.string.n7_17_no_image)
                                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface di, int which) {
                                        setPrintResult(Activity.RESULT_CANCELED, new Intent());
                                        finish();
                                    }
                                })
                                .create();
                        noImageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public final void onShow(DialogInterface di) {
                                errorState = true;
                            }
                        });

                        return noImageDialog;
                    }
                } else {    // print finished
                    // The finished dialog picks its message by whether the service recorded any
                    // error pages. OK returns RESULT_OK with the printed pages. It is built only
                    // after completion, when printService is set.
                    return new Dialogs.AlertDialogBuilder(this)
                            .setTitle(R.string.n16_5_print_status)
                            .setMessage((printService.errorPages.size() > 0) ? R.string.n16_7_msg_print_end : R.string.n16_6_msg_print_end)
                            .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int which) {
                                    setPrintResult(Activity.RESULT_OK, new Intent());
                                    finish();
                                }
                            })
                            .create();
                }
        }
    }

    /**
     * Returns the photo or document settings of an IjCs printer. It may only be called when
     * printer is an IjCsPrinterExtension, because the cast would fail for other types. Every
     * caller checks instanceof first.
     */
    private PrintSettings getPrintSettings() {
        if (printer == null) {
            throw new IllegalArgumentException("mPrinter cannot be null");
        } else {
            PrintSettings printSettings = null;
            if (printType == 0) {
                printSettings = ((IjCsPrinterExtension) printer).getImgPrintSettings();
            } else {
                printSettings = ((IjCsPrinterExtension) printer).getDocPrintSettings();
            }
            return printSettings;
        }
    }

    /**
     * Large-format counterpart of getPrintSettings. It reads the fields directly and is valid only
     * when printer is an LfPrinter.
     */
    private RollPrintSettings getRollPrintSettings() {
        if (printer == null) {
            throw new IllegalArgumentException("mPrinter cannot be null");
        } else {
            RollPrintSettings rollPrintSettings = null;
            if (printType == 0) {
                rollPrintSettings = ((LfPrinter) printer).imgPrintSettings;
            } else {
                rollPrintSettings = ((LfPrinter) printer).docPrintSettings;
            }
            return rollPrintSettings;
        }
    }

    /**
     * Inflates the portrait or landscape layout and rebinds all views. Because setContentView
     * replaces every view, the visible texts, visibility and button state are captured first and
     * copied into the new views.
     */
    private void refreshLayout() {
        // Save previous layout parameters
        CharSequence channelText = (stateText != null) ? stateText.getText() : "";
        int getVisibility = (infoLayout != null) ? infoLayout.getVisibility() : View.GONE;
        CharSequence sizeText = (paperSizeText != null) ? paperSizeText.getText() : "";
        CharSequence typeText = (paperTypeText != null) ? paperTypeText.getText() : "";
        CharSequence countText = (this.countText != null) ? this.countText.getText() : "";
        int countVisibility = (this.countText != null) ? this.countText.getVisibility() : View.GONE;
        CharSequence errorText = (this.errorText != null) ? this.errorText.getText() : "";
        int errorTextVisibility = (this.errorText != null) ? this.errorText.getVisibility() : View.GONE;
        int supportBtnVisibility = (supportCodeButton != null) ? supportCodeButton.getVisibility() : View.GONE;
        boolean isEnabledSupportCodeButton = (supportCodeButton != null) ? supportCodeButton.isEnabled() : false;

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_printing_landscape);
        } else {
            setContentView(R.layout.activity_printing_portrait);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n3_1_print);
        setSupportActionBar(toolbar);

        stateText = (TextView) findViewById(R.id.id_printing_printing_state);
        stateText.setText(channelText);

        infoLayout = (LinearLayout) findViewById(R.id.printing_info);
        infoLayout.setVisibility(getVisibility);

        paperSizeText = (TextView) findViewById(R.id.id_printing_selected_paper_size);
        paperSizeText.setText(sizeText);
        paperTypeText = (TextView) findViewById(R.id.id_printing_selected_paper_type);
        // Large-format printers hide the media row and relabel the size row, since only the output
        // size is shown for them.
        if (printer instanceof LfPrinter) {
            findViewById(R.id.id_printing_paper_type).setVisibility(View.GONE);
            paperTypeText.setVisibility(View.GONE);
        } else {
            paperTypeText.setText(typeText);
        }
        if (printer instanceof LfPrinter) {
            TextView paperSizeTitle = (TextView)findViewById(R.id.id_printing_paper_size);
            paperSizeTitle.setText(R.string.n7_29_output_size);
        }

        FrameLayout imgArea = (FrameLayout)findViewById(R.id.imgArea);
        imageFrame  = findViewById(R.id.image_frame);
        previewImage = (ImageView)findViewById(R.id.id_printing_preview);
        failureImage = (ImageView)findViewById(R.id.imagePreview_failureloading);
        loadingBar = (ProgressBar)findViewById(R.id.img_onload);

        // Document jobs keep the preview area's space but hide it. updatePreview also returns
        // early for them.
        if (printType != 0) {
            imgArea.setVisibility(View.INVISIBLE);
        }

        previewImage.setAdjustViewBounds(true);

        progressIndicator = (ProgressIndicator) findViewById(R.id.id_printing_progress_bar);

        progressIndicator.setMax(10000);

        this.countText = (TextView) findViewById(R.id.id_printing_printing_count);
        this.countText.setVisibility(countVisibility);
        this.countText.setText(countText);

        this.errorText = (TextView) findViewById(R.id.textError);
        this.errorText.setVisibility(errorTextVisibility);
        this.errorText.setText(errorText);

        supportCodeButton = (TextView) findViewById(R.id.btn_support_code);
        supportCodeButton.setVisibility(supportBtnVisibility);
        supportCodeButton.setEnabled(isEnabledSupportCodeButton);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        // Cancelling only asks the service to stop. The screen closes when the service reports
        // state 12. The button is disabled first so repeated taps do not send more requests.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View pView) {
                cancelButton.setEnabled(false);
                printService.cancelPrint(); // stop printing
            }
        });

        if (printer.getModelName() != null) {
            modelName = printer.getModelName().replace(" ", "%20");
        }
        pdrId = printer.getPdrID();
        // The page total is reset from the freshly built printUris, so duplex padding and copies
        // are included.
        totalPages = printUris.size();

        // A forced update redraws the restored state, progress and counts in the new views.
        updateState(printState, errorCode, true);
    }

    /**
     * Records per-sheet analytics each time the printed count grows (only in analytics mode 1). It
     * counts the print type, image options, media and paper size, and for photos whether the
     * just-printed image was trimmed.
     */
    private void logPrintEvent() {
        IjCsPrinterExtension printerExtension = null;
        if (printer instanceof IjCsPrinterExtension) {
            printerExtension = (IjCsPrinterExtension) printer;
        }
        String deviceInfo = AppSession.getPrinterName(printer);

        if (printType == 0) {
            app.countEvent(EVENT_PHOTO_PRINT, deviceInfo, 1);

            if (printerExtension != null) {
                // The correction, sharpness and borderless values are compared with fixed codes
                // (2, 2 and 3) from the printer extension, and a matching value bumps the counter.
                int charVal = (int) printerExtension.getImgImagecorrection();
                if (charVal == 2) {
                    app.countEvent(EVENT_IMAGE_CORRECTION_ON, deviceInfo, 1);
                }

                charVal = (int) printerExtension.getImgSharpness();
                if (charVal == 2) {
                    app.countEvent(EVENT_SHARPNESS_ON, deviceInfo, 1);
                }

                charVal = (int) printerExtension.getImgBorderlessextension();
                if (charVal == 3) {
                    app.countEvent(EVENT_BORDERLESS_EXTENSION_DEFAULT, deviceInfo, 1);
                }
            }

            if (launchedExternally) {
                app.countEvent(EVENT_EXTENDED_PHOTO_PRINT, deviceInfo, 1);
            }

            String mediaEvent = AppSession.getMediaEventName(printer.getImgPrintMedia());
            app.countEvent(mediaEvent, deviceInfo, 1);

            String paperSizeEvent = AppSession.getPaperSizeEventName(printer.getImgPrintPaperSize());
            if (paperSizeEvent != null) {
                app.countEvent(paperSizeEvent, deviceInfo, 1);
            }

            // Maps the printed count back to an image, counting from the end of the list and
            // wrapping for copies. Example: 3 images and printedCount 4 give 4 % 3 = 1, so index 3
            // - 1 - 1 = 1.
            PrintImage printImage = images.get(images.size() - (printedCount % images.size()) - 1);
            if (printImage != null) {
                if (printImage.trimming) {
                    app.countEvent(EVENT_PRINT_COUNT_TRIMING_ON, deviceInfo, 1);
                }
            }
        } else if (printType == 1) {
            app.countEvent(EVENT_DOCUMENT_PRINT, deviceInfo, 1);
            if (printerExtension != null && printerExtension.getDocPrintscaling() == 2) {
                app.countEvent(EVENT_PRINT_SCALING, deviceInfo, 1);
            }

            if (launchedExternally) {
                app.countEvent(EVENT_EXTENDED_DOCUMENT_PRINT, deviceInfo, 1);
            }

            if (captureCopy) {
                app.countEvent(EVENT_CAPTURE_COPY, deviceInfo, 1);
            }

            String mediaEvent = AppSession.getMediaEventName(printer.getDocPrintMedia());
            app.countEvent(mediaEvent, deviceInfo, 1);

            String paperSizeEvent = AppSession.getPaperSizeEventName(printer.getDocPrintPaperSize());
            if (paperSizeEvent != null) {
                app.countEvent(paperSizeEvent, deviceInfo, 1);
            }
        }

        app.save();
    }

    /**
     * Moves the progress bar forward on a synthetic scale, because the service only reports whole
     * sheets. States 1, 2 and 3 move it. Any other state just redraws the current value. The
     * result is capped at 9999 so only completion shows a full bar.
     */
    private void updateProgress(int state, int value) {
        if (state != 2 && state != 1 && state != 3) {
            progressIndicator.setProgress(progressValue);
            return;
        }

        // State 2 creeps up by 400 while the value is at most 1000, for example 0, 400, 800, 1200
        // and then it stops.
        if (state == 2) {
            if (progressValue <= PROGRESS_FULL / 10) {
                progressValue += PROGRESS_FULL / 25;
            }
        } else if (totalPages == 1) {
            if (progressValue < PROGRESS_FULL / 10) {
                progressValue = PROGRESS_FULL / 10;
            } else if (progressValue <= PROGRESS_FULL * 7 / 10) {
                progressValue += PROGRESS_FULL / 25;
            }
        } else if (totalPages < 10) {
            if (progressValue < PROGRESS_FULL / 10) {
                progressValue = PROGRESS_FULL / 10;
            } else {
                // Splits 9000 units over the pages, after a 10% base. Example: 4 pages give a
                // 2250-unit slice. At value 1 the target is 3250 and the ceiling is 5500, so the
                // value jumps to 3250 and then creeps by 200 per call up to about 5500.
                int progressHex = 9000 / totalPages;
                int step = progressHex * value + PROGRESS_FULL / 10;
                if (progressValue <= progressHex * (value + 1) + PROGRESS_FULL / 10) {
                    if (progressValue < step) {
                        progressValue = step;
                    } else {
                        progressValue += PROGRESS_FULL / 50;
                    }
                }
            }
        } else {
            // With ten or more pages the value is set directly from the count, with a slice of at
            // least 1. Example: 20 pages at value 5 give 450 * 6 + 1000 = 3700.
            int progressHex = 9000 / totalPages;
            int to = progressHex <= 0 ? 1 : progressHex;
            progressValue = to * (value + 1) + PROGRESS_FULL / 10;
        }

        if (progressValue >= 10000) {
            progressValue = 9999;
        }
        progressIndicator.setProgress(progressValue);
    }

    private void hideProgress() {
        // Used for states 8 and 13. The cancel button stays wired to cancelPrint but is relabelled
        // as exit.
        progressIndicator.setVisibility(false);
        cancelButton.setText(R.string.n25_4_exit);
    }

    /**
     * Called from the thumbnail handler, onResume and configuration changes. It waits until the
     * views exist and updateState has recorded a printed index, so early callbacks draw nothing.
     */
    final void refreshDisplay() {
        if (previewImage == null || loadingBar == null || failureImage == null ) {
            return;
        }
        if (lastPrintedIndex < 0 || totalPages < 0) {
            return;
        }

        updatePreview();
        updatePrintCount();
    }

    /**
     * Shows the thumbnail for the page now printing. It skips document jobs, large-format
     * printers, empty lists and an index past the end of printUris.
     */
    private void updatePreview() {
        if (printType != 0 || printUris.size() == 0 || pendingUris.size() == 0 || lastPrintedIndex > printUris.size() || printer instanceof LfPrinter) {
            return;
        }

        // An index equal to the list size means every entry is printed, so the last entry's
        // thumbnail is kept on screen.
        int index = (lastPrintedIndex == printUris.size()) ? printUris.size() - 1 : lastPrintedIndex;
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();
        // The smaller screen side is used for both dimensions of the thumbnail request, so it fits
        // in either orientation.
        if (width > height) {
            width = height;
        }

        Bitmap preview = null;
        boolean valid = true;
        if (thumbnailLoader != null) {
            Uri printingUri = printUris.get(index);
            // printUris is in reverse and repeated order, so the URI is looked up in pendingUris
            // to get its position in images, which is the index space of the thumbnail loader. A
            // blank duplex padding entry is not in pendingUris, and the lookup then gives -1.
            index = pendingUris.indexOf(printingUri);

            preview = thumbnailLoader.getBitmap(index);
            // A missing bitmap triggers an asynchronous load. The loader reports back with message
            // 1, which calls refreshDisplay again.
            if (preview == null) {
                // request the thumbnail
                thumbnailLoader.load(index, width, width, 0);
            }
            valid = thumbnailLoader.isValid(index);
        }

        if (preview == null) {
            // still loading
            imageFrame.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            failureImage.setVisibility(View.INVISIBLE);
        } else {
            if (!valid) {
                failureImage.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
                imageFrame.setVisibility(View.INVISIBLE);
                previewImage.setVisibility(View.INVISIBLE);
            } else {
                imageFrame.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
                failureImage.setVisibility(View.INVISIBLE);
            }
        }
        // Passing null clears any old bitmap while the loading indicator is shown.
        previewImage.setImageBitmap(preview);
    }

    /**
     * Shows "printed of total" in sheets. For duplex the total is halved and rounded up (for
     * example, 5 entries give 3 sheets), and the printed figure is capped at that total.
     */
    private void updatePrintCount() {
        String countText = null;
        if (printer == null) {
            this.countText.setText("error");
            return;
        }

        int intStr = totalPages; // get pages count
        if (printer instanceof IjCsPrinterExtension) {
            PrintSettings printSettings = getPrintSettings();
            if (printSettings == null) {
                this.countText.setText("error");
                return;
            }
            // duplex print counts two pages per sheet
            if (printSettings.duplexPrint != 1 && printSettings.duplexPrint != 65535) {
                intStr = (int) Math.ceil((double) intStr / 2.0d);
            }
        }

        // lastPrintedIndex holds the sheet count from the service, so one is added and the result
        // is capped. For example, 3 sheets printed of 3 still shows 3 of 3.
        int printedCount = Math.min(lastPrintedIndex + 1, intStr);
        countText = String.format(getString(R.string.n7_22_print_img_total), printedCount, intStr);
        this.countText.setText(countText);
    }

    // Compare current state with new state
    private boolean isStatusChanged(int state, String code) {
        // Codes are compared null-safely in both directions. For example, a stored "A" against a
        // new null is a change, and null against null is not.
        if (state != printState) {
            return true;
        }
        if (code != null && !code.equals(errorCode)) {
            return true;
        }
        if (errorCode != null && !errorCode.equals(code)) {
            return true;
        }

        return false;
    }

    /**
     * Central state handler. It stores the state and code, updates texts and the support button
     * when enableDialog is set, handles the terminal states 4, 11 and 12, and then always advances
     * progress and the printed count. The terminal states return before the progress step.
     */
    private void updateState(int state, String code, boolean enableDialog) {
        printState = state;
        errorCode = code;

        // keep the first support code reported for this job
        if (firstErrorCode == null && !TextUtils.isEmpty(code)) {
            firstErrorCode = code;
        }

        // Before the service connects, printUris is empty and totalPages stays 0. The early return
        // below then skips all UI work until there are pages.
        if (totalPages < 0) {
            totalPages = printUris.size();
        }

        if (totalPages <= 0) {
            return;
        }

        if (enableDialog) {
            String channelText = "";
            String sizeText = "";
            int typeText = R.string.n17_4_msg_chk_printer;
            switch (state) {
                // The printing state looks up the media and size names for the info rows. Lookup
                // failures leave them empty. It then falls through to the default case, which sets
                // typeText to the preparing message (used only in the default display branch).
                case 3:
                    try {
                        // Paper size and media
                        channelText = PaperUtils.getName(this,
                                1,
                                (printType == 0) ?
                                    printer.getImgPrintMedia() : printer.getDocPrintMedia());

                        if (printer instanceof IjCsPrinterExtension) {
                            sizeText = PaperUtils.getName(this,
                                    0,
                                    (printType == 0) ?
                                        printer.getImgPrintPaperSize() : printer.getDocPrintPaperSize());
                        } else if (printer instanceof LfPrinter) {
                            // Roll paper names depend on whether the job is a photo, so the photo
                            // flag is passed along.
                            sizeText = RollPaperUtils.getName(this,
                                    0,
                                    (printType == 0) ?
                                        printer.getImgPrintPaperSize() : printer.getDocPrintPaperSize(),
                                    printType == 0);
                        }
                    } catch (Exception e) {
                        //nothing
                    }

                    errorState = false;
                    // go through
                default:
                    typeText = R.string.n18_1_msg_preparing;
                    break;

                // Completion: the bar is filled and the poll timer stopped, the copy count is
                // reset to 1 and saved, and the job is queued for review. Large-format jobs then
                // finish directly, and others show the finished dialog.
                case 4: {
                    if (progressIndicator != null) {
                        progressIndicator.setProgress(10000);
                    }
                    progressValue = PROGRESS_FULL;
                    if (pollTimer != null) {
                        pollTimer.cancel();
                        pollTimer.purge();
                    }

                    PrinterRegistry.getInstance().update(printer);

                    // replace the number of copies to 1 to prevent multiple copy number increasing
                    if (printType == 0) {
                        // Copies are reset so that the next job does not reuse this job's copy
                        // count.
                        printer.setImgPrintCopies(1);
                    } else {
                        printer.setDocPrintCopies(1);
                    }

                    // update the number of copies to file
                    if (printer instanceof IjCsPrinterExtension) {
                        printerManager.update((IjCsPrinterExtension) printer, easyRegistration);
                    } else if (printer instanceof LfPrinter) {
                        new PrinterFactory(getApplicationContext()).save(printer);
                    }

                    // This local string shadows the printType field, which is why the field is
                    // read through this here.
                    String printType = (this.printType == 0) ? "Photo" : "Document";
                    PrintOptions printSettings;
                    boolean res = false;
                    if (printer instanceof IjCsPrinterExtension) {
                        res = ((IjCsPrinterExtension) printer).isEasyRegistration() && isEasyRegistrationTarget(printer);
                        printSettings = getPrintSettings();
                    } else {
                        printSettings = getRollPrintSettings();
                    }
                    // put job in review job queue
                    PrintJobRequest PrintJobRequest = new PrintJobRequest();
                    PrintJobRequest.setup(printSettings, printType, res, firstErrorCode, copies);
                    // Externally launched jobs are not put into the review queue.
                    if (!launchedExternally) {
                        jobQueue.enqueue(JobEvent.PRINT_FINISHED, PrintJobRequest);
                    }

                    if (printer instanceof LfPrinter) {
                        setPrintResult(Activity.RESULT_OK, new Intent());
                        finish();
                        return ;
                    }
                    showDialogSafely(4);
                    return ;
                }

                case 5:
                    typeText = R.string.n17_5_msg_cant_comm_print;
                    break;

                case 6:
                    break;

                case 7:
                    try {
                        // Paper size and media
                        channelText = PaperUtils.getName(this,
                                1,
                                (printType == 0) ?
                                    printer.getImgPrintMedia() : printer.getDocPrintMedia());

                        if (printer instanceof IjCsPrinterExtension) {
                            sizeText = PaperUtils.getName(this,
                                    0,
                                    (printType == 0) ?
                                        printer.getImgPrintPaperSize() : printer.getDocPrintPaperSize());
                        } else if (printer instanceof LfPrinter) {
                            sizeText = RollPaperUtils.getName(this,
                                    0,
                                    (printType == 0) ?
                                        printer.getImgPrintPaperSize() : printer.getDocPrintPaperSize(),
                                    printType == 0);
                        }
                    } catch (Exception e) {
                        //nothing
                    }

                    typeText = R.string.n70_11_printersettings_mismatch_printing;
                    break;

                case 8:
                    // A jam or similar error hides progress and marks the job as failed.
                    // Large-format printers keep the default message.
                    hideProgress();
                    if (!(printer instanceof LfPrinter)) {
                        typeText = R.string.n17_3_msg_jam;
                    }
                    errorState = true;
                    break;

                case 9:
                    // Large-format printers show the generic check-printer message for this state.
                    if (printer instanceof LfPrinter) {
                        break;
                    }
                    typeText = R.string.n17_2_msg_cover_open;
                    break;

                case 10:
                case 14:
                    errorState = true;
                    break;

                // A communication failure is counted as an error once. It returns RESULT_CANCELED
                // with flags telling the caller whether NFC or LE handover was in use, and then
                // finishes.
                case 11: {
                    errorState = true;
                    if (!errorLogged) {
                        app.countEvent(EVENT_PRINT_ERROR, AppSession.getPrinterName(printer), 1).save();
                        errorLogged = true;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("parms.NotCommunication", true);
                    intent.putExtra("parms.ActiveNfc", nfcActive);
                    intent.putExtra("parms.isLeHandoverEnabled", leHandoverEnabled);
                    setPrintResult(Activity.RESULT_CANCELED, intent);
                    finish();
                    return ;
                }

                // Service-confirmed cancel. A pending support URL (set while the screen was
                // locked) makes the finish open the browser through mode 2. Otherwise the activity
                // closes normally.
                case 12:
                    cancelled = true;
                    stateText.setText(getString(R.string.n30_1_canceling));

                    // if error occurs already and user press cancel, log it as an error
                    if (!errorLogged) {
                        // A cancel after an error was seen is counted as PrintError, otherwise as
                        // PrintCancel.
                        app.countEvent((errorState ? EVENT_PRINT_ERROR : "PrintCancel"), AppSession.getPrinterName(printer), 1).save();
                        errorLogged = true;
                    }

                    setPrintResult(Activity.RESULT_CANCELED, new Intent());
                    if (browserUri != null) {
                        finishWithMode(2);
                        return ;
                    }
                    finish();
                    return ;

                case 13:
                    hideProgress();
                    if (!(printer instanceof LfPrinter)) {
                        typeText = R.string.n70_15_printersettings_notsupport;
                    }
                    errorState = true;
                    break;
            }

            // update channel indication and info on UI
            switch (state) {
                // The settings-mismatch state shows its message with the media and size names
                // found above.
                case 7:
                    stateText.setText( R.string.n16_1_printing );
                    countText.setVisibility(View.GONE);
                    errorText.setText(String.format(getString(R.string.n70_11_printersettings_mismatch_printing), channelText, sizeText));
                    errorText.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    break;

                // The two preparing states hide the counter, the error text and the paper info.
                case 1:
                case 2:
                    stateText.setText(R.string.n18_1_msg_preparing);
                    countText.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    break;

                // The printing state shows the counter and paper info and reports a screen view to
                // analytics.
                case 3:
                    stateText.setText(R.string.n16_1_printing);
                    countText.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    paperSizeText.setText(sizeText);
                    paperTypeText.setText(channelText);
                    Analytics.trackScreen(CATEGORY_SOURCE);
                    break;

                // Any other state shows the message chosen in the first switch, or the default
                // check-printer message if that switch did not set one.
                default:
                    stateText.setText(R.string.n16_1_printing);
                    countText.setVisibility(View.GONE);
                    errorText.setText(typeText);
                    errorText.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    break;
            }

            // the support code button is shown only for a non-empty error code
            boolean errorInvalid = errorCode == null || errorCode.equals("");
            // For states 7 and 9 with the screen locked, the support button is hidden.
            if (printState == 7 || printState == 9) {
                LockScreenChecker permissionHelper = getLockScreenChecker();
                if (permissionHelper.isLocked()) {
                    errorInvalid = true;
                }
            }
            // The button needs a non-empty error code, the model name and the PDR id, and is never
            // shown for large-format printers.
            if (!errorInvalid && modelName != null && pdrId != null && !pdrId.equals("") && !(printer instanceof LfPrinter)) {
                supportCodeButton.setEnabled(true);
                supportCodeButton.setVisibility(View.VISIBLE);
                supportCodeButton.setText(String.format(getString(R.string.n17_17_error_code), errorCode));
                supportCodeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        LockScreenChecker permissionHelper = getLockScreenChecker();
                        boolean hasLockObject = permissionHelper.isLocked();

                        // The URL is built when the button is tapped, so it carries the error code
                        // current at that time.
                        String strLink = String.format(SUPPORT_URL,
                                DeviceInfo.getOsVersion(),
                                modelName.replace(" ", "%20"),
                                pdrId,
                                DeviceInfo.getOsVersion(),
                                modelName.replace(" ", "%20"),
                                pdrId,
                                errorCode);
                        Uri uri = Uri.parse(strLink);

                        // if display is off, we need to stop printService while loading in browser
                        if (hasLockObject) {
                            cancelled = true;
                            // store url first, then stop printService
                            browserUri = uri;
                            printService.cancelPrint();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                launchActivity(intent, ACTION_LAUNCH_BROWSER);
                            } catch (ActivityNotFoundException e) {
                                // Browser activity is not found
                                showDialog(12);
                            }
                        }
                    }
                });
            } else {
                supportCodeButton.setEnabled(false);
                supportCodeButton.setVisibility(View.INVISIBLE);
            }
        }

        // Runs for every update, including those with enableDialog false, so progress moves on
        // each broadcast.
        updateProgress(printState, printedCount);

        // Per-sheet work runs once per new count. Analytics are recorded only in analytics mode 1
        // and only after at least one sheet, and preview or count errors are swallowed so they
        // cannot interrupt status handling.
        if (printedCount != lastPrintedIndex) {
            if (app.settings.getAnalyticsMode() == 1) {
                if (printedCount > 0) {
                    logPrintEvent();
                }
            }

            lastPrintedIndex = printedCount;
            try {
                updatePreview();
                updatePrintCount();
            } catch (Exception e) {
                // nothing
            }
        }
    }

    /**
     * Writes the connected apparatus name into the printer and saves it to the store it came from,
     * at most once per activity.
     */
    private void registerApparatus() {
        if (!apparatusNameUpdated) {
            apparatusNameUpdated = true;
            printer.updateConnectedApparatusName(this);
            if (printer instanceof IjCsPrinterExtension) {
                new PrinterExtensionManager(this).update((IjCsPrinterExtension) printer, easyRegistration);
            } else if (printer instanceof LfPrinter) {
                new PrinterFactory(getApplicationContext()).save(printer);
            }
        }
    }

    @Override
    public void finish() {
        // Every ordinary finish goes through mode 0, so teardown and the rating choice run even
        // when a dialog calls finish().
        finishWithMode(0);
    }

    /**
     * Finishes in one of three modes. Mode 0 is normal and mode 1 is an interruption (toast plus
     * error or cancel counter); both release resources. Mode 2 skips that release and later opens
     * browserUri. A second call only completes the close, and any other mode throws.
     */
    private void finishWithMode(final int mode) {
        // Re-entry from the callback or a later finish() closes the activity if it is not closing
        // yet, without repeating teardown.
        if (finishing) {
            if (!isFinishing()) {
                super.finish();
            }
            return;
        }

        finishing = true;
        switch (mode) {
            case 1:
                ToastHelper.show(getApplicationContext(), R.string.n17_14_printing_interrupt);
                if (!errorLogged) {
                    app.countEvent((errorState ? EVENT_PRINT_ERROR : "PrintCancel"), AppSession.getPrinterName(printer), 1).save();
                    errorLogged = true;
                }
                // go through
            case 0:
                releaseResources();
                break;

            case 2:
                break;

            default:
                throw new IllegalArgumentException();
        }

        // Runs once prepareFinish is ready. Mode 0 falls through into mode 1, and mode 2 waits for
        // a progress dialog before opening the browser.
        FinishProcess.FinishCallback callback = new FinishProcess.FinishCallback() {
            @Override
            public final void onFinishReady() {
                switch(mode) {
                    case 0:
                        // EasyRegistration
                        if (easyRegistration) {
                            // For easy registration, this job's settings are copied into the
                            // stored printer that has the same MAC address.
                            if (printerManager.contains(printer)) {
                                IjCsPrinterExtension printerExtension = (IjCsPrinterExtension) printerManager.findByMacAddress(printer.getMacAddress());
                                if (printerExtension != null) {
                                    copyPrinterSettings(printerExtension, printer);
                                    printerManager.update(printerExtension, false);
                                }
                            }
                        }

                    // go through
                    case 1:
                        launchOrFinish(null);
                        break;

                    case 2:
                        // The progress dialog shows the support site's host name. Dismissing it
                        // shows the interrupt toast and opens the stored URL.
                        ProgressDialog progressDialog = DialogFactory.createProgressDialog(IJPrintingActivity.this, browserUri.getHost(), mainHandler);
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialogInterface) {
                                ToastHelper.show(getApplicationContext(), R.string.n17_14_printing_interrupt);
                                Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
                                launchOrFinish(intent);
                            }
                        });
                        progressDialog.show();
                        break;

                    default:
                        break;
                }
            }

            // Final step for every mode. It releases the print lock if still held, then opens the
            // given intent if there is one, or decides between the rating prompt and a plain
            // finish.
            private void launchOrFinish(Intent intent) {
                if (printServiceStarted) {
                    PrintServiceLock.release();
                    printServiceStarted = false;
                }

                // The outcome code is 1 for an error, 2 for a cancel and 0 for success. Whether
                // IjCs or another printer type was used is also passed.
                boolean show = RatingPrompt.shouldShow(
                        errorState ? 1 :
                                (cancelled ? 2 : 0),
                        printer instanceof IjCsPrinterExtension);

                // launch URL if marked
                if (intent != null) {
                    try {
                        // A successful browser launch suppresses the rating prompt. If no browser
                        // exists, the alert's OK button closes the activity.
                        launchActivity(intent, ACTION_LAUNCH_BROWSER);
                        show = false;
                    } catch (ActivityNotFoundException e) {
                        Dialogs.AlertDialogBuilder builder = new Dialogs.AlertDialogBuilder(IJPrintingActivity.this);

                        AlertDialog alertDialog = builder.setMessage(R.string.n22_21_msg_cant_open_web_browser)
                                .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        IJPrintingActivity.super.finish();
                                    }
                                })
                                .create();
                        alertDialog.show();

                        return;
                    }
                }

                if (show) {
                    // With the prompt due, on Lollipop or later with the permission granted the
                    // activity just closes. Otherwise the rating prompt is shown and logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && PermissionHelper.isGranted(IJPrintingActivity.this)) {
                        // super.finish is called directly to bypass finish(), which would re-enter
                        // finishWithMode.
                        IJPrintingActivity.super.finish();
                    } else {
                        app.logEvent("ShowRating").save();
                        RatingPrompt.show(IJPrintingActivity.this, IJPrintingActivity.this);
                    }
                } else {
                    IJPrintingActivity.super.finish();
                }
            }
        };

        if (stateText != null && !getString(R.string.n30_1_canceling).equals(stateText.getText())) {
            stateText.setText(getString(R.string.n24_3_msg_processing));
        }

        prepareFinish(mode == 1, false, callback);
    }

    /**
     * Rating callback: it opens the store listing in a new task with clear-top. If no store app
     * can handle it, the activity just closes.
     */
    @Override
    public final void onRateNow() {
        try {
            app.logEvent("RatingEvaluate").save();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=APP_ID_PLACEHOLDER"));
            ReviewIntentOptions option = new ReviewIntentOptions();
            option.clearTop = true;
            option.newTask = true;
            launchActivityWithOptions(intent, option, ACTION_LAUNCH_REVIEW);
        } catch (ActivityNotFoundException e) {
            super.finish();
        }
    }

    @Override
    public final void onRateLater() {
        app.logEvent("RatingLater").save();
        super.finish();
    }

    /**
     * Dialogs are suppressed once finishing has begun, so a late error cannot show over a closing
     * activity.
     */
    private void showDialogSafely(int id) {
        if (finishing) {
            return;
        }

        showDialog(id);
    }

    /**
     * Gives every image the same printable-area rectangle for capture copy. It uses the printer's
     * own margins for the paper size when all four are non-zero, and otherwise built-in defaults
     * chosen by print method.
     */
    private void applyMargins(int size) {
        boolean isReallyDuplex = true;
        // Duplex margins apply only to IjCs printers with duplex enabled.
        if (!(printer instanceof IjCsPrinterExtension) || getPrintSettings().duplexPrint == 1 || getPrintSettings().duplexPrint == 65535) {
            isReallyDuplex = false;
        }
        PaperMargins margins = new PaperMargins(printer, size, isReallyDuplex);

        // outward
        int outwardSize = margins.getPaperSizeId();
        try {
            margins.outwardWidth = CLSSUtility.getPaperOutwardSizeWidth(outwardSize);
            margins.outwardHeight = CLSSUtility.getPaperOutwardSizeHeight(outwardSize);
        } catch (CLSS_Exception e) {
            // A paper size that CLSSUtility cannot resolve is treated as a fatal state.
            throw new IllegalStateException("An unexpected error.");
        }

        // margins
        List<CLSSPaperSizeInfo> sizeInfoList = margins.printer.getAvailablePrintSizeDetails();
        // get margin corresponding to the current size
        int pixSize = margins.getPaperSizeId();
        CLSSPaperSizeInfo sizeInfo = null;
        // Takes the first size entry whose ID matches. If none matches, the default margins are
        // used.
        for (CLSSPaperSizeInfo s : sizeInfoList) {
            if (s.papersizeID == pixSize) {
                sizeInfo = s;
                break;
            }
        }
        // if size is found and margin is not zero
        if (sizeInfo != null
                && (margins.duplex ?
                    (sizeInfo.marginDuplex[0] != 0
                        && sizeInfo.marginDuplex[1] != 0
                        && sizeInfo.marginDuplex[2] != 0
                        && sizeInfo.marginDuplex[3] != 0)
                    : (sizeInfo.marginBorder[0] != 0
                        && sizeInfo.marginBorder[1] != 0
                        && sizeInfo.marginBorder[2] != 0
                        && sizeInfo.marginBorder[3] != 0))) {
            // use margins from printer
            margins.margins = margins.duplex ? sizeInfo.marginDuplex : sizeInfo.marginBorder;
        } else {
            // if printer margin is not found, set default margin
            switch(margins.printMethod) {
                // Print methods 1 and 2 use the standard defaults and 3 and 4 the extended ones.
                // Any other method throws.
                case 1:
                case 2:
                    margins.margins = margins.duplex ? PaperMargins.DUPLEX_MARGINS : PaperMargins.SIMPLEX_MARGINS;
                    break;

                case 3:
                case 4:
                    margins.margins = margins.duplex ? PaperMargins.DUPLEX_MARGINS_EXTENDED : PaperMargins.SIMPLEX_MARGINS_EXTENDED;
                    break;

                default:
                    throw new IllegalStateException("Unexpected size value: " + margins.printMethod);
            }
        }

        int marginA = margins.margins[0];
        int marginB = margins.margins[1];
        int marginC = margins.margins[2];
        int marginD = margins.margins[3];

        // direction
        // landscape: true, portrait: false
        boolean needLandscape = (margins.printMethod == 1
                || margins.printMethod == 3) ? true : false;

        float marginFloatA;
        float marginFloatB;
        float marginFloatC;
        float marginFloatD;
        // Landscape methods (1 and 3) swap the first two margins and measure the far edges from
        // the opposite sides. For both orientations the right and bottom values are outward size
        // minus a margin, for example a width of 2000 with margin 100 gives convertMargin(1900).
        if (needLandscape) {
            marginFloatA = PaperMargins.convertMargin(marginB);
            marginFloatB = PaperMargins.convertMargin(marginA);
            marginFloatC = PaperMargins.convertMargin(margins.outwardWidth - marginD);
            marginFloatD = PaperMargins.convertMargin(margins.outwardHeight - marginC);
        } else {
            marginFloatA = PaperMargins.convertMargin(marginA);
            marginFloatB = PaperMargins.convertMargin(marginD);
            marginFloatC = PaperMargins.convertMargin(margins.outwardHeight - marginC);
            marginFloatD = PaperMargins.convertMargin(margins.outwardWidth - marginB);
        }

        // whole margins
        float[] floatArray = {marginFloatA, marginFloatB, marginFloatC, marginFloatD};
        // RectF takes left, top, right and bottom in that order.
        RectF rectF = new RectF(floatArray[0], floatArray[1], floatArray[2], floatArray[3]);

        // apply the margin to every image
        List<PrintImage> list = new ArrayList<>();
        // Every image shares one RectF instance, and the list is rebuilt with the same image
        // objects.
        for (PrintImage image : images) {
            image.setMarginEnabled(true);
            image.margin = rectF;
            list.add(image);
        }
        images = list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options menu is shown on this screen.
        return false;
    }

    /**
     * Background thread started from onServiceConnected. It takes network priority for the
     * printer's connection type and then hands the job to the service. onDestroy releases the
     * priority.
     */
    final class PrintWorkerThread extends Thread {

        @Override
        public final void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Acquiring priority may block. If it is interrupted, the thread returns without
            // starting the print.
            try {
                if (printer.getConnectionType() == 2) {
                    NetworkPriority.acquireWifiDirect("print_via_wifi_direct");
                } else {
                    NetworkPriority.acquireWifi("print_via_wifi");
                }
            } catch (InterruptedException e) {
                return;
            }

            //  start printing then
            if (printer instanceof IjCsPrinterExtension) {
                // The service receives the image list from the intent (with margins, if applied)
                // and the settings matching the printer type.
                printService.startPrint(printer, getPrintSettings(), images, sessionId, duplexEnabled, jobTitle, printMode, printQuality, silentMode);
            } else {
                printService.startPrint(printer, getRollPrintSettings(), images, sessionId, duplexEnabled, jobTitle, printMode, printQuality, silentMode);
            }
        }
    }
}
