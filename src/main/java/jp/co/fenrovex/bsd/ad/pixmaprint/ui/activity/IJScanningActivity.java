/*
 * Runs one scanning session on a printer and hands the results either to the calling app or to the
 * viewer. onCreate loads the printer, then starts and binds ScanService; when the binding
 * connects, ScanStartThread prepares the job and starts the scan. The service reports progress
 * through local broadcasts, and statusReceiver turns them into integer codes posted to
 * messageHandler, which owns all UI changes on the main thread. When the scan ends, ScanSaveThread
 * writes a PDF or copies the JPEG pages to storage and posts codes 9 and 7 back. scannedUris,
 * scanStatus/scanErrorCode, scanMode and the cancel flags are shared by the receiver, the handler,
 * the button listeners and the worker threads.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import launchparams.ImagePrintRequest;
import launchparams.MiscParams;

import intents.IntentHelper;
import tracking.AnalyticsTracker;
import eventlog.EventLogger;
import events.EventName;
import events.EventParams;
import usage.MovieAssistLogger;
import printermanager.PrinterManager;
import app.dialog.AlertDialogBuilder;
import common.AnalyticsEvent;
import common.AppInfo;
import common.CopyCounter;
import common.ScreenTracker;
import common.PrinterIdUtil;
import printerinfo.PrinterDevice;
import printerinfo.PrinterInfoLoader;
import printerinfo.ScanSettings;
import dialogs.AlertDismissListener;
import dialogs.CancelListener;
import dialogs.DialogController;
import dialogs.DialogFactory;
import storage.CacheDirs;
import storage.DeviceChecker;
import storage.DocumentUtil;
import netsettings.DeviceFeatures;
import imaging.BitmapLoader;
import util.NetworkSecurityUtils;
import tracing.WifiDirectTracker;
import capability.PrinterCapabilities;
import loggerfactory.EventLoggerBuilder;
import listeners.ScanSavedDismissListener;
import scanning.NetworkScanTask;
import scanning.PdfWriter;
import scanning.ScanJob;
import scanning.ScanTask;
import paper.PaperSizeCalculator;
import decoding.DecodeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.DeleteFileService;
import jp.co.fenrovex.bsd.ad.sdk.extension.service.ScanService;

/**
 * Activity that shows the scanning progress, a preview of the last page and the continue, exit,
 * cancel and OK buttons. Scanning itself runs in ScanService, and the activity only reacts to what
 * the service broadcasts.
 */
@SuppressLint("NewApi")
public class IJScanningActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Loaded in onCreate and replaced by the PrinterManager result, so it stays null if onCreate
     * returns early at the storage check. It supplies the scan settings, and its model key is used
     * for every analytics count.
     */
    public PrinterDevice printer;

    public LocalBroadcastManager broadcastManager;
    /**
     * True from onServiceConnected until onServiceDisconnected. Checked before scanService is used
     * in onResume, the cancel button, message 12, finishAndLaunch and onDestroy, and polled by
     * ScanStartThread while it waits for the binding.
     */
    public boolean serviceBound;
    /** Set when bindService succeeded, connected or not; onDestroy unbinds then. */
    public boolean bindRequested;
    public ScanService scanService;
    /**
     * Built in message 7 only for in-app launches that saved at least one page. It is a copy of
     * the launch intent retargeted at ViewerActivity with ioMode 1 and an ImagePrintRequest that
     * lists the saved files.
     */
    public Intent viewerIntent = null;

    /**
     * Copied from the base class's directConnection in onCreate. It selects whether PrinterManager
     * returns the direct-connection printer and which holder handleIpResolved writes the refreshed
     * printer into.
     */
    public boolean isDirectConnection;

    /**
     * Page URIs in the order the service reported them. onPageScanned skips duplicates, so
     * replaying the service's page list on resume adds nothing twice. The list is cleared only
     * when a new scan starts, not on continue.
     */
    public List<Uri> scannedUris = new ArrayList<>();
    /**
     * Page count copied from scannedUris.size() when message 1 or 6 runs; it is used for the page
     * text and to pick the preview page.
     */
    public int scannedPageCount;

    /**
     * Output of the save thread after a successful save. Only the PDF path sets outputUri, so a
     * non-null value here also means the result is a PDF; message 7 uses this to choose the save
     * folder text and the list of output files.
     */
    public Uri lastScanUri;

    /**
     * Main progress and error dialog. Its state values 3 and 8 are checked by the dismiss and
     * cancel listeners set up in onCreate, and message 2 replaces its dismiss listener with one
     * that finishes the activity.
     */
    public DialogController progressDialog;

    /**
     * Dialog used only by showConnectionDialog for connection problems. Its dismiss listeners
     * decide whether to launch pendingIntent, stay on the preview or finish via message 2.
     */
    public DialogController networkDialog;

    /**
     * Intent prepared by showConnectionDialog: either the mobile data settings intent, which may
     * be null, or RestoreNetworkStatePhoneActivity. It is started only when the network alert is
     * dismissed in state 3.
     */
    public Intent pendingIntent;

    /**
     * Last status reported by the service; the code treats 3 as completed, 5 as canceled and 7 as
     * an error. It starts at 1 and is reset to 1 by startScanThread so that a repeated terminal
     * status from the next scan is not dropped as a duplicate.
     */
    public int scanStatus = 1;

    /**
     * Error code that goes with scanStatus. Codes 6 and 104 with status 7 are handled as a cancel;
     * codes 1, 7, 101, 102 and 105 pick specific messages in message 5.
     */
    public int scanErrorCode = 0;

    /**
     * Non-null while a scan start is in flight or the receiver is still active. startScanThread
     * refuses to start another thread while this is set, and unregisterStatusReceiver clears it
     * once a scan reaches a terminal status.
     */
    public ScanStartThread scanStartThread;

    /**
     * The thread that saves the finished pages. Message 7 reads its flags and result lists; the
     * progress dialog's cancel listener and onDestroy set its aborted flag.
     */
    public ScanSaveThread scanSaveThread;

    /**
     * Set by the cancel button, and by status 7 with error 6 or 104. Message 12 reads it: when set
     * for a platen scan (mode 0 or 1), the already scanned pages are shown again instead of a
     * cancel message.
     */
    public boolean cancelRequested;

    /**
     * Marks that the last message shown was the plain scan-canceled error. It is cleared at the
     * start of every handler message, so the OK button only re-posts message 1 instead of 2 when
     * pressed right after that error.
     */
    public boolean cancelPending;

    /**
     * Set once by finishAndLaunch so a second finish call does nothing. onResume also checks it so
     * that it does not re-register the receiver or replay the service state while the activity is
     * closing.
     */
    public boolean finishing = false;

    /**
     * Tracks the local broadcast registration so that registering and unregistering happen only
     * once each. statusReceiver also checks it to ignore broadcasts that arrive after
     * unregistering.
     */
    public boolean receiverRegistered;

    /**
     * Read from EXTRA_ALLOW_MULTIPLE only when the activity was launched by another app. It
     * decides between returning all pages as ClipData or only the first page, and lets an external
     * JPEG scan go through the preview.
     */
    public boolean allowMultipleFiles;

    /**
     * The four action buttons below are shown and enabled only in the combinations set by
     * updateButtonVisibility.
     */
    public TextView continueButton;

    public TextView exitButton;

    public TextView cancelButton;

    public TextView okButton;

    /**
     * Makes handleIpResolved act only once per activity, even though both the broadcast and the
     * onResume replay can call it.
     */
    public boolean ipResolved;

    public EventLogger analytics;

    /**
     * Ensures at most one of ScanError or ScanCancel is counted per activity. Every path that logs
     * one of them checks and sets this flag first.
     */
    public boolean scanErrorLogged;

    /**
     * Scan mode copied from the service. The code reports mode 1 as a platen scan and every other
     * mode as ADF, shows the preview and continue button only for mode 1, and treats mode 0 as
     * invalid once a page has arrived.
     */
    @Nullable
    public int scanMode;

    public AnalyticsEvent scanLogger = null;

    /**
     * True after CopyCounter.acquire succeeded and the service was started. finishAndLaunch and
     * onDestroy both release the counter but clear this flag, so the release happens only once.
     */
    public boolean serviceStarted = false;

    /**
     * Registers for status, page and IP-resolved broadcasts, and does nothing if already
     * registered. Called from onResume and again from the continue button, because reaching a
     * terminal status unregisters the receiver.
     */
    public final void registerStatusReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.scan_service.notify_status");
            filter.addAction("action.scan_service.notify_pages");
            filter.addAction("action.scan_service.notify_ip_resolved");
            this.broadcastManager.registerReceiver(this.statusReceiver, filter);
            this.receiverRegistered = true;
        }
    }

    /**
     * Besides dropping the receiver, it clears scanStartThread; without that, startScanThread
     * would ignore the continue button after a scan completed. onPause unregisters directly
     * instead, so a start that is still in flight is not duplicated.
     */
    public final void unregisterStatusReceiver() {
        if (this.receiverRegistered) {
            this.broadcastManager.unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }

        this.scanStartThread = null;
    }

    /**
     * Maps a UI phase to button states: 0 shows a disabled cancel button (initial), 1 an enabled
     * cancel button (scanning), 2 continue and exit (preview), 3 exit only (page limit reached),
     * and 4 or 5 OK only. Any other value leaves the buttons unchanged.
     */
    public final void updateButtonVisibility(int type) {
        switch (type) {
            case 0:
                this.continueButton.setVisibility(View.GONE);
                this.continueButton.setEnabled(false);
                this.exitButton.setVisibility(View.GONE);
                this.exitButton.setEnabled(false);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.cancelButton.setEnabled(false);
                this.okButton.setVisibility(View.GONE);
                this.okButton.setEnabled(false);
                break;
            case 1:
                this.continueButton.setVisibility(View.GONE);
                this.continueButton.setEnabled(false);
                this.exitButton.setVisibility(View.GONE);
                this.exitButton.setEnabled(false);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.cancelButton.setEnabled(true);
                this.okButton.setVisibility(View.GONE);
                this.okButton.setEnabled(false);
                break;
            case 2:
                this.continueButton.setVisibility(View.VISIBLE);
                this.continueButton.setEnabled(true);
                this.exitButton.setVisibility(View.VISIBLE);
                this.exitButton.setEnabled(true);
                this.cancelButton.setVisibility(View.GONE);
                this.cancelButton.setEnabled(false);
                this.okButton.setVisibility(View.GONE);
                this.okButton.setEnabled(false);
                break;
            case 3:
                this.continueButton.setVisibility(View.GONE);
                this.continueButton.setEnabled(false);
                this.exitButton.setVisibility(View.VISIBLE);
                this.exitButton.setEnabled(true);
                this.cancelButton.setVisibility(View.GONE);
                this.cancelButton.setEnabled(false);
                this.okButton.setVisibility(View.GONE);
                this.okButton.setEnabled(false);
                break;
            case 4:
            case 5:
                this.continueButton.setVisibility(View.GONE);
                this.continueButton.setEnabled(false);
                this.exitButton.setVisibility(View.GONE);
                this.exitButton.setEnabled(false);
                this.cancelButton.setVisibility(View.GONE);
                this.cancelButton.setEnabled(false);
                this.okButton.setVisibility(View.VISIBLE);
                this.okButton.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the local broadcasts from ScanService and passes each one to the matching method on
     * the main thread, so the worker threads never touch the UI directly.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that was already queued when the receiver was unregistered is dropped
            // here, so a finished or paused session does not react to it.
            if (!IJScanningActivity.this.receiverRegistered) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "action.scan_service.notify_status":
                {
                    // Missing extras default to 0, which onScanStatusChanged treats like any other
                    // status value.
                    int status = intent.getIntExtra("extra.status", 0);
                    int error = intent.getIntExtra("extra.error", 0);
                    IJScanningActivity.this.onScanStatusChanged(status, error);
                }
                    break;

                case "action.scan_service.notify_ip_resolved":
                    IJScanningActivity.this.handleIpResolved();
                    break;

                case "action.scan_service.notify_pages":
                {
                    // Only the file URI and the last-page flag decide what onPageScanned does.
                    Uri fileUri = intent.getParcelableExtra("extra.file_uri");
                    int numPages = intent.getIntExtra("extra.num_scanned_pages", 0);
                    boolean isLastPage = intent.getBooleanExtra("extra.is_last_page", false);
                    IJScanningActivity.this.onPageScanned(fileUri, isLastPage);
                }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Refreshes the printer's connected device name once the service has resolved the IP. The
     * updated printer is then stored in the direct-connection holder or the normal holder from the
     * base class, matching how onCreate obtained it.
     */
    public final void handleIpResolved() {
        if (!IJScanningActivity.this.ipResolved) {
            IJScanningActivity.this.ipResolved = true;
            IJScanningActivity.this.printer.updateConnectedApparatusName(IJScanningActivity.this);
            if(IJScanningActivity.this.isDirectConnection) {
                IJScanningActivity.this.printerHolder.directHolder.updatePrinter(IJScanningActivity.this.printer);
            } else {
                IJScanningActivity.this.printerHolder.updatePrinter(IJScanningActivity.this.printer);
            }
        }
    }

    /**
     * Records a new page and decides the next UI step. For mode 3 with JPEG format the whole scan
     * is canceled, its pages are deleted and message 14 is posted. For non-platen modes that are
     * not on their last page, message 6 shows the next page number. Example: an ADF scan of 3
     * pages posts 6 after pages 1 and 2 ("page 2", "page 3"), and the completion status handles
     * page 3.
     */
    public final void onPageScanned(Uri uri, boolean lastPage) {
        if (scannedUris.contains(uri)) {
            return;
        }

        scannedUris.add(uri);
        // The mode is read from the service on each page, because the service decides it once the
        // scan is running.
        int mode = scanService.getScanMode();
        scanMode = mode;
        if (mode == 0) {
            // Mode 0 is not expected once a page exists, and the exception is raised on whichever
            // thread delivered the page.
            throw new IllegalStateException();
        }

        if (mode == 3 && printer.getScanFormat() == 0) {
            ScanService service = scanService;
            service.canceled = true;
            ScanJob job = service.scanJob;
            if (job != null) {
                job.cancel();
            }
            unregisterStatusReceiver();

            // Removes from the head until the list is empty, so the list is empty afterwards even
            // if deleting a document throws.
            while (0 < scannedUris.size()) {
                try {
                    DocumentUtil.delete(scannedUris.remove(0), getContentResolver());
                } catch (Exception e) {
                    // ignore
                }
            }
            sendMessageToHandler(14);
        } else if (scanMode != 1 && !lastPage) {
            sendMessageToHandler(6);
        }
    }

    /**
     * Applies a status change from the service. Repeated status and error pairs are ignored, which
     * keeps the onResume replay from acting twice. Statuses 3, 5 and 7 are terminal: each posts a
     * handler message and unregisters the receiver; other statuses are only stored.
     */
    public final void onScanStatusChanged(int status, int error) {
        if (status == scanStatus && error == scanErrorCode) {
            return;
        }

        scanStatus = status;
        scanErrorCode = error;

        switch (status) {
            // Completed scan: colour, document type, format and paper size are each counted under
            // the printer key, using the book (platen) size for mode 1 and the ADF size otherwise.
            case 3:
            {
                /* collect scan report */
                int scanType = scanMode;
                String modelName = AnalyticsEvent.getPrinterKey(printer);
                String colorKey = null;
                switch (printer.getScanColor()) {
                    case 0: colorKey = "ScanColor"; break;
                    case 1: colorKey = "ScanMono"; break;
                }
                scanLogger.count(colorKey, modelName, 1);
                String typeKey = null;
                switch (printer.getScanType()) {
                    case 0: typeKey = "ScanDocument"; break;
                    case 1: typeKey = "ScanPhoto"; break;
                }
                scanLogger.count(typeKey, modelName, 1);
                String formatKey = null;
                switch (printer.getScanFormat()) {
                    case 0: formatKey = "ScanJPEG"; break;
                    case 1: formatKey = "ScanPDF"; break;
                }
                scanLogger.count(formatKey, modelName, 1);
                if (scanType == 1) {
                    String paperStr = null;
                    switch (printer.getScanPaperSizeForBook()) {
                        case 0: paperStr = "ScanSizeCard"; break;
                        case 1: paperStr = "ScanSizeLLand"; break;
                        case 2: paperStr = "ScanSizeLPort"; break;
                        case 3: paperStr = "ScanSizeKGLand"; break;
                        case 4: paperStr = "ScanSizeKGPort"; break;
                        case 5: paperStr = "ScanSizeHLand"; break;
                        case 6: paperStr = "ScanSizeHPort"; break;
                        case 7: paperStr = "ScanSize2LLand"; break;
                        case 8: paperStr = "ScanSize2LPort"; break;
                        case 9: paperStr = "ScanSizeA5"; break;
                        case 10: paperStr = "ScanSizeB5"; break;
                        case 11: paperStr = "ScanSizeA4"; break;
                        case 13: paperStr = "ScanSizeLetter"; break;
                        default: break;
                    }
                    scanLogger.count(paperStr, modelName, 1);
                } else {
                    String paperStr = null;
                    switch (printer.getScanPaperSizeForAdf()) {
                        case 0: paperStr = "ScanSizeA4"; break;
                        case 1: paperStr = "ScanSizeLetter"; break;
                    }
                    scanLogger.count(paperStr, modelName, 1);
                }
                /* send scan report */
                scanLogger.save();

                // Only a platen scan goes to the preview (message 1). An external launch that
                // wants a single JPEG skips it and saves at once (message 2), because only one
                // image can be returned. Every other mode saves at once.
                if(scanMode == 1) {
                    if(isExternalLaunch &&
                            printer.getScanFormat() == 0 &&
                            !allowMultipleFiles) {
                        sendMessageToHandler(2);
                    } else {
                        sendMessageToHandler(1);
                    }
                } else {
                    sendMessageToHandler(2);
                }
                // Unregistering here also clears scanStartThread, so the continue button can start
                // the next part of the scan.
                unregisterStatusReceiver();
            }
                break;

            case 5:
                // Status 5 is a cancel; message 12 decides between going back to the preview and
                // showing a cancel message.
                sendMessageToHandler(12);
                unregisterStatusReceiver();
                break;

            case 7:
                // Errors 6 and 104 are handled as a cancel with cancelRequested set. A platen scan
                // then returns to the preview through messages 12 and 1, where error 6 also opens
                // the connection dialog. Any other error shows the error message from message 5.
                if (error != 104 && error != 6) {
                    sendMessageToHandler(5);
                } else {
                    cancelRequested = true;
                    sendMessageToHandler(12);
                }
                unregisterStatusReceiver();
                break;
        }
    }

    /**
     * Posts an empty message to the handler, which runs on the thread that created the activity,
     * so calls from the worker threads are safely moved there. Nothing is posted if the handler is
     * null.
     */
    public final void sendMessageToHandler(int what) {
        Handler handler = messageHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
    
    /**
     * Static form of sendMessageToHandler, used from the listeners set up in onCreate.
     */
    public static void postHandlerMessage(IJScanningActivity activity, int what) {
        Handler handler = activity.messageHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Main-thread dispatcher for the integer codes posted by the receiver callbacks, buttons,
     * dialogs and threads. It overrides dispatchMessage, so every code is handled here, and
     * unknown codes fall through to the default Handler dispatch.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Cleared for every message, so cancelPending only stays true when the message handled
            // right now sets it again.
            cancelPending = false;

            switch (msg.what) {
                // Shows the preview after a platen scan or after a cancel with pages kept: the
                // last page's image, the page count, and continue/exit, or exit only at the
                // 100-page limit.
                case 1:
                {
                    int count = scannedUris.size();
                    // Status 7 with error 6 is a lost connection. The connection dialog is shown,
                    // and with no pages nothing else happens; with pages the preview is still
                    // drawn behind it.
                    if (scanStatus == 7 && scanErrorCode == 6) {
                        // Please check the printer connection status.
                        showConnectionDialog(IJScanningActivity.this);
                        if (count == 0) {
                            break;
                        }
                    } else if (count == 0) {
                        CharSequence cs = getString(R.string.n24_9_msg_scan_cancel);
                        cancelPending = true;
                        progressDialog.showError(cs.toString());
                        break;
                    }

                    scannedPageCount = count;

                    String msgCount = String.format(getString(R.string.n24_2_scan_page), scannedPageCount);
                    // Example: with 99 pages the preview offers continue (state 2); at 100 pages
                    // the limit message is formatted with 100 and only exit remains (state 3).
                    // ScanStartThread also passes 100 minus the current count to the service, so
                    // 40 kept pages leave room for 60 more.
                    if (scannedPageCount < 100) {
                        // Scanning is succeeded. Show preview.
                        ScreenTracker.track("ScanPreview");
                        AnalyticsTracker.trackScreen("ScanPreview");

                        String message = getString(R.string.n25_2_msg_more_scan);
                        Uri fileUri = scannedUris.get(scannedPageCount - 1);
                        showScanningStatus(IJScanningActivity.this, message, msgCount, fileUri, false);
                        // Overrides the state 1 that showScanningStatus just set, so continue and
                        // exit replace the cancel button.
                        updateButtonVisibility(2);
                        break;
                    }

                    // Can't Scan More.
                    String message = String.format(getString(R.string.n25_5_msg_cant_scan_more), 100);
                    showScanningStatus(IJScanningActivity.this, message, msgCount, scannedUris.get(scannedPageCount - 1), false);
                    updateButtonVisibility(3);
                }
                    break;

                // Starts the final save. With no pages the activity simply finishes; otherwise the
                // continuous-scan count and an ij_scan event are logged and ScanSaveThread is
                // started while the progress dialog is shown.
                case 2:
                {
                    if (scannedUris.size() == 0) {
                        finish();
                        break;
                    }

                    AnalyticsEvent logger = scanLogger;
                    // Counts the number of pages in this session as continuous scan times for the
                    // printer.
                    logger.count("ScanTimesContinuous", AnalyticsEvent.getPrinterKey(printer), scannedUris.size());
                    logger.save();

                    int numberOfImages = scannedUris.size();
                    Bundle params = new Bundle();
                    params.putString("printer_name",
                            IJScanningActivity.this.printer.getModelName());
                    String format = null;
                    switch (IJScanningActivity.this.printer.getScanFormat()) {
                        case 0: format = "jpg"; break;
                        case 1: format = "pdf"; break;
                    }
                    params.putString("file_format", format);
                    String type = null;
                    switch (IJScanningActivity.this.printer.getScanType()) {
                        case 0: type = "document"; break;
                        case 1: type = "photo"; break;
                    }
                    params.putString("file_type", type);
                    String colorMode = null;
                    switch (IJScanningActivity.this.printer.getScanColor()) {
                        case 0: colorMode = "color"; break;
                        case 1: colorMode = "mono"; break;
                    }
                    params.putString("color_mode", colorMode);
                    String mediaSize = null;
                    // Mode 1 is reported as a platen scan with the book paper size. Models that
                    // only support A5 and smaller map size 10 to Statement; others map 10 to B5
                    // and 12 to Statement. Any unlisted size leaves media_size null.
                    if (IJScanningActivity.this.scanMode == 1) {
                        if (CLSSUtility.CLSSIsOnlySupportedScanSizeUnderA5ForBookPrinter(
                                IJScanningActivity.this.printer.getModelName())) {
                            switch (IJScanningActivity.this.printer.getScanPaperSizeForBook()) {
                                case 0: mediaSize = "Card"; break;
                                case 1:
                                case 2: mediaSize = "L"; break;
                                case 3:
                                case 4: mediaSize = "4x6"; break;
                                case 5:
                                case 6: mediaSize = "Hagaki"; break;
                                case 7:
                                case 8: mediaSize = "2L"; break;
                                case 9: mediaSize = "A5"; break;
                                case 10: mediaSize = "Statement"; break;
                                default: break;
                            }
                            params.putString("media_size", mediaSize);
                            params.putString("scan_type", "platen");
                        } else {
                            switch (IJScanningActivity.this.printer.getScanPaperSizeForBook()) {
                                case 0: mediaSize = "Card"; break;
                                case 1:
                                case 2: mediaSize = "L"; break;
                                case 3:
                                case 4: mediaSize = "4x6"; break;
                                case 5:
                                case 6: mediaSize = "Hagaki"; break;
                                case 7:
                                case 8: mediaSize = "2L"; break;
                                case 9: mediaSize = "A5"; break;
                                case 10: mediaSize = "B5"; break;
                                case 11: mediaSize = "A4"; break;
                                case 12: mediaSize = "Statement"; break;
                                case 13: mediaSize = "Letter"; break;
                                default: break;
                            }
                            params.putString("media_size", mediaSize);
                            params.putString("scan_type", "platen");
                        }
                    } else {
                        switch (IJScanningActivity.this.printer.getScanPaperSizeForAdf()) {
                            case 0: mediaSize = "A4"; break;
                            case 1: mediaSize = "Letter"; break;
                        }
                        params.putString("media_size", mediaSize);
                        params.putString("scan_type", "adf");
                    }
                    if (IJScanningActivity.this.isExternalLaunch) {
                        params.putString("launch_mode", "share");
                    } else {
                        params.putString("launch_mode", "app");
                    }
                    params.putInt("scan_count", numberOfImages);
                    AnalyticsTracker.logEvent("ij_scan", params);

                    // From now on, dismissing the progress dialog finishes the activity, whatever
                    // state it is in.
                    DialogController dialog = progressDialog;
                    dialog.dialog.setOnDismissListener(new DialogController.DismissHandler(dialog,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                    finish();
                                }
                            }));
                    // Passing -1 for both page numbers makes buildProgressText show only the
                    // processing text, without a page line.
                    progressDialog.showProgress(buildProgressText(IJScanningActivity.this, -1, -1), true, -1);

                    // The thread copies scannedUris, so the activity's list is not changed by the
                    // save. Its constructor throws on an empty list, which the check above rules
                    // out.
                    scanSaveThread = new ScanSaveThread(
                            IJScanningActivity.this, scannedUris, printer.getScanSettings(),
                            messageHandler, printer.getScanFormat(), scanMode);
                    scanSaveThread.start();
                }
                    break;

                case 3:
                    // Shown right after the cancel button is pressed, or when the save is being
                    // aborted, before the service or thread confirms.
                    progressDialog.updateMessage(getString(R.string.n30_1_canceling));
                    break;

                // Scan error: counts ScanError once, then picks a message from the error code when
                // the status is 7. Code 101 is formatted with the 100-page limit. Unknown codes
                // and non-7 statuses get the generic scan-failed text.
                case 5:
                {
                    if(!scanErrorLogged) {
                        AnalyticsEvent scanEvent_2 = scanLogger;
                        MovieAssistLogger.countEvent(printer, scanEvent_2, "ScanError", 1);
                        scanErrorLogged = true;
                    }

                    String message;
                    if (scanStatus == 7) {
                        switch (scanErrorCode) {
                            case 1:
                                // Printer is busy.
                                message = getString(R.string.n24_11_msg_busy_chk);
                                break;

                            case 7:
                                message = getString(R.string.n17_4_msg_chk_printer);
                                break;

                            case 105:
                                message = getString(R.string.n28_6_msg_err_storage_access);
                                break;

                            case 101:
                                // Can't Scan More. Please check printer.
                                message = String.format(getString(R.string.n25_6_msg_cant_scan_more_chk), 100);
                                break;

                            case 102:
                                message = getString(R.string.n24_12_msg_err_chk_printer);
                                break;

                            default:
                                // Scanning is failed. <Please check printer status>
                                message = getString(R.string.n24_5_msg_scan_failed);
                                break;
                        }
                    } else {
                        // Scanning is failed. <Please check printer status>
                        message = getString(R.string.n24_5_msg_scan_failed);
                    }

                    progressDialog.showError(message);
                }
                    break;

                // Shows the page being scanned, one past the pages already received. Example:
                // after 2 pages the text reads page 3, with the progress bar on and the cancel
                // button enabled.
                case 6:
                    ScreenTracker.track("Scanning");
                    AnalyticsTracker.trackScreen("Scanning");
                    scannedPageCount = scannedUris.size();
                    showScanningStatus(IJScanningActivity.this,
                            getString(R.string.n24_1_scanning),
                            String.format(getString(R.string.n24_2_scan_page), scannedPageCount + 1),
                            null, true);
                    break;

                // The save thread finished. deleteStarted marks the failure path: an abort, from
                // cancel or onDestroy, finishes quietly, and other failures show an app error. On
                // success the result goes to the calling app or to the saved-files message.
                case 7:
                {
                    ScanSaveThread saveThread = scanSaveThread;
                    if (saveThread.deleteStarted) {
                        if (saveThread.aborted) {
                            finish();
                        } else {
                            progressDialog.showError(
                                    getString(R.string.n17_11_msg_app_error));
                        }
                    } else {
                        // outputUri is set only for PDF, so lastScanUri stays null after a JPEG
                        // save.
                        lastScanUri = saveThread.outputUri;
                        progressDialog.dismiss();
                        PrinterIdUtil.getInstance().record(printer);
                        // error report
                        AnalyticsEvent scanEvent = scanLogger;
                        MovieAssistLogger.countEvent(printer, scanEvent, "ScanTimesFinish", 1);
                        // Output result
                        if (isExternalLaunch) {
                            // Outcome 1 finishes the activity, 2 shows error dialog 1, and 3 shows
                            // the only-one-file dialog (2). It starts at 2, so any path below that
                            // does not succeed ends with the error dialog.
                            String action = getIntent().getAction();
                            // 1: finish, 2: show the error dialog, 3: show the "only one file" dialog
                            int outcome = 2;
                            // GET_CONTENT and PICK return the saved pages for JPEG (sourceUris now
                            // holds the saved locations) or the single saved PDF. Null entries are
                            // skipped.
                            if (action.equals(Intent.ACTION_GET_CONTENT) ||
                                    action.equals(Intent.ACTION_PICK)) {
                                List<Uri> openableUris = new ArrayList<>();
                                List<Uri> uris = null;
                                if (printer.getScanFormat() == 0) {
                                    uris = scanSaveThread.sourceUris;
                                } else if (lastScanUri != null) {
                                    uris = new ArrayList<>();
                                    uris.add(lastScanUri);
                                }

                                if (uris != null) {
                                    for (Uri uri : uris) {
                                        if (uri == null) {
                                            continue;
                                        }

                                        // File URIs are turned into FileProvider content URIs for
                                        // every caller, since a file URI cannot be opened by
                                        // another app.
                                        if ("file".equals(uri.getScheme())) {
                                            // Convert file Uri into content Uri
                                            File file = new File(uri.getPath());
                                            Uri contentUri = FileProvider.getUriForFile(IJScanningActivity.this,
                                                    "jp.co.fenrovex.bsd.ad.pixmaprint.fileprovider", file);
                                            openableUris.add(contentUri);
                                        } else {
                                            openableUris.add(uri);
                                        }
                                    }
                                }

                                if (openableUris.size() != 0) {
                                    Intent result = new Intent();
                                    // With multiple files allowed, all URIs go into one ClipData:
                                    // the first builds it and the rest are added in order.
                                    if (allowMultipleFiles) {
                                        ClipData clipData = new ClipData("uri",
                                                new String[] { "text/uri-list" },
                                                new ClipData.Item(openableUris.get(0)));
                                        for (int i = 1; i < openableUris.size(); i++) {
                                            ClipData.Item item = new ClipData.Item(openableUris.get(i));
                                            clipData.addItem(item);
                                        }
                                        result.setClipData(clipData);
                                        outcome = 1;
                                    } else {
                                        // Only the first URI is returned. For JPEG, pages 2 to n
                                        // are deleted and the only-one-file dialog follows. For
                                        // PDF, sourceUris holds the temporary page copies made by
                                        // saveToStorage, so all of them are deleted and the PDF
                                        // itself stays.
                                        result.setData(openableUris.get(0));

                                        List<Uri> uriList = scanSaveThread.sourceUris;
                                        if (printer.getScanFormat() == 0) {
                                            // delete unused images
                                            if (uriList.size() > 1) {
                                                for (int i = 1; i < uriList.size(); i++) {
                                                    try {
                                                        DocumentUtil.delete(uriList.get(i), getContentResolver());
                                                    } catch (Exception e) {
                                                        e.toString();
                                                    }
                                                }
                                                outcome = 3;
                                            } else {
                                                outcome = 1;
                                            }
                                        } else {
                                            for (Uri uri : uriList) {
                                                try {
                                                    DocumentUtil.delete(uri, getContentResolver());
                                                } catch (Exception e) {
                                                    e.toString();
                                                }
                                            }
                                            outcome = 1;
                                        }
                                    }

                                    // The read grant is added for every caller.
                                    result.setFlags(
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    // The result is set only when at least one URI was collected;
                                    // otherwise the RESULT_CANCELED set in onCreate stays and
                                    // outcome 2 shows the error dialog.
                                    setResult(Activity.RESULT_OK, result);
                                }
                            } else if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                                List<Uri> sourceUris = scanSaveThread.sourceUris;
                                Uri uri = sourceUris.get(0);
                                Intent intent = getIntent();
                                Intent resultIntent = null;
                                boolean succeeded = false;
                                try {
                                    boolean outputWritten = true;
                                    if (intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
                                        Uri output =
                                                intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                                        // An EXTRA_OUTPUT that is present but null, or a failed
                                        // copy, leaves outputWritten false, so no result is set
                                        // and outcome 2 follows.
                                        outputWritten = output != null
                                                && DocumentUtil.copyUri(getContentResolver(), uri, output);
                                    } else {
                                        Bitmap resizeBitmap = new BitmapLoader(getContentResolver(), uri)
                                                .loadThumbnail(3, 100, 100);

                                        resultIntent = new Intent();
                                        resultIntent.putExtra("data", resizeBitmap);

                                        DocumentUtil.delete(uri, getContentResolver());
                                    }

                                    if (outputWritten) {
                                        // delete unused images
                                        if (sourceUris.size() > 1) {
                                            for (int i = 1; i < sourceUris.size(); i++) {
                                                DocumentUtil.delete(sourceUris.get(i), getContentResolver());
                                            }
                                            outcome = 3;
                                        } else {
                                            outcome = 1;
                                        }
                                        succeeded = true;
                                    }
                                } catch (Exception e) {
                                    // Any exception or out-of-memory error leaves succeeded false,
                                    // so the result stays canceled and outcome 2 shows the error
                                    // dialog.
                                    e.toString();
                                } catch (OutOfMemoryError e) {
                                    e.toString();
                                    System.gc();
                                }

                                if (succeeded) {
                                    scanSaveThread.sourceUris.clear();
                                    setResult(RESULT_OK, resultIntent);
                                }
                            } else {
                                // Other actions show the error dialog and leave the switch, so the
                                // easy-scan event below is not logged on this path.
                                showDialog(1);
                                break;
                            }

                            if (outcome == 1) {
                                finish();
                            } else if (outcome == 3) {
                                showDialog(2);
                            } else {
                                showDialog(1);
                            }
                        } else {
                            // In-app launch: prepares a viewer intent with the saved files and
                            // shows the saved message. The message's dismissal is handled by
                            // ScanSavedDismissListener.
                            viewerIntent = null;
                            if (scannedUris.size() != 0) {
                                viewerIntent = IntentHelper.copyIntent(getIntent());
                                viewerIntent.setClass(IJScanningActivity.this, ViewerActivity.class);
                                MiscParams viewerParams = IntentHelper.getMiscParams(viewerIntent);
                                viewerParams.ioMode = 1;
                                IntentHelper.putMiscParams(viewerIntent, viewerParams);

                                String successMsg;
                                // Up to API 28 the message names the folder that was written, the
                                // PDF folder when lastScanUri is set and the JPEG folder
                                // otherwise. Newer versions save into the folder the user chose,
                                // so a generic text is used.
                                if (Build.VERSION.SDK_INT <= 28) {
                                    String savedMsg = getString(R.string.n24_18_msg_scan_saved);
                                    if (lastScanUri != null) {
                                        successMsg = savedMsg + "\n(" + CacheDirs.pdfDir + ")";
                                    } else {
                                        successMsg = savedMsg + "\n(" + CacheDirs.jpegDir + ")";
                                    }
                                } else {
                                    successMsg = getString(R.string.n57_4_save_ok);
                                }

                                // A PDF is offered as its single file, and JPEG pages as the saved
                                // page list. The page URIs are always the thread's sourceUris,
                                // which for PDF are the temporary page copies.
                                ArrayList<Uri> outputUris;
                                if (lastScanUri != null) {
                                    outputUris = new ArrayList<>(Collections.singletonList(lastScanUri));
                                } else {
                                    outputUris = scanSaveThread.sourceUris;
                                }
                                ArrayList<Uri> sourceUris = scanSaveThread.sourceUris;
                                ImagePrintRequest request = new ImagePrintRequest();
                                ImagePrintRequest.ImagePrintOptions oo = request.options;
                                oo.pageUris = sourceUris;
                                oo.fileUris = outputUris;
                                oo.originalUris = null;
                                oo.fromCamera = false;
                                oo.fromCloud = false;
                                oo.fromScanner = true;
                                oo.fromShare = false;
                                IntentHelper.putImagePrintRequest(viewerIntent, request);

                                DialogController dialog = progressDialog;
                                dialog.alertDialog.setOnDismissListener(new AlertDismissListener(dialog,
                                        new ScanSavedDismissListener(IJScanningActivity.this)));

                                DialogController saveDialog = progressDialog;
                                String text = saveDialog.context.getString(R.string.n7_18_ok);
                                saveDialog.showMessage(null, successMsg, text, null);
                            }
                        }
                    }

                    // Reached by the success path and by the thread failure paths. EasyScan is
                    // true only for an IjCsPrinterExtension printer with easy registration and
                    // either a connection type other than 0 or 1, AP mode setting 2, or an AP
                    // change during handover.
                    PrinterDevice dev = printer;
                    boolean checker = false;
                    if ((dev instanceof IjCsPrinterExtension) && ((IjCsPrinterExtension) dev).isEasyRegistration()) {
                        PrinterDevice device = printer;

                        if ((device.getConnectionType() != 0 && device.getConnectionType() != 1)
                                || device.getSettingByApMode() == 2 || device.isWifiApChangedOnHandover()) {
                            checker = true;
                        }
                    }

                    // easy scan
                    EventParams params_easy = new EventParams();
                    ((HashMap) params_easy.values).put("EasyScan", checker);
                    analytics.log(EventName.SCAN, params_easy);
                }
                    break;

                // Save progress. savedIndex is zero-based and buildProgressText adds one, but only
                // shows a page line for an index above 0. Example with 3 pages: index 0 shows no
                // line, then 2/3 and 3/3.
                case 9:
                    progressDialog.showProgress(
                            buildProgressText(
                                    IJScanningActivity.this, scanSaveThread.savedIndex,
                                    scanSaveThread.pageCount),
                            true, -1);
                    break;

                // Cancel outcome. The mode is refreshed from the service when bound. Non-platen
                // modes show the connection dialog for error 6 or the cancel-check message. A
                // platen scan returns to the preview when the cancel was requested or implied, and
                // otherwise shows the plain cancel message.
                case 12:
                    if (serviceBound) {
                        scanMode = scanService.getScanMode();
                    }

                    if (scanMode != 0 && scanMode != 1) {
                        if (scanStatus == 7 && scanErrorCode == 6) {
                            // Please check the printer connection status.
                            showConnectionDialog(IJScanningActivity.this);
                        } else {
                            CharSequence cs = getString(R.string.n24_10_msg_scan_cancel_chk);
                            progressDialog.showError(cs.toString());
                        }
                    } else if (cancelRequested) {
                        progressDialog.dismiss();
                        // Posts message 1 on this handler to show the pages kept so far, or the
                        // cancel message if there are none.
                        sendEmptyMessage(1);
                    } else {
                        CharSequence cs = getString(R.string.n24_9_msg_scan_cancel);
                        cancelPending = true;
                        progressDialog.showError(cs.toString());
                    }

                    // error report
                    if(scanStatus == 5 && !scanErrorLogged) {
                        AnalyticsEvent scanEvent = scanLogger;
                        MovieAssistLogger.countEvent(printer, scanEvent, "ScanCancel", 1);
                        scanErrorLogged = true;
                    }
                    break;

                // Posted by ScanStartThread when the service did not bind within its wait or no
                // printer was loaded.
                case 13:
                    progressDialog.showError(getString(R.string.n17_11_msg_app_error));
                    break;

                // Posted by onPageScanned after it canceled a mode 3 JPEG scan and deleted its
                // pages.
                case 14:
                    if(!scanErrorLogged) {
                        AnalyticsEvent scanEvent_3 = scanLogger;
                        MovieAssistLogger.countEvent(printer, scanEvent_3, "ScanError", 1);
                        scanErrorLogged = true;
                    }

                    progressDialog.showError(getString(R.string.n24_17_cant_adf_scan));
                    break;

                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }

    };

    /**
     * Once connected, a new scan is started at once with isContinue false, which clears any
     * earlier pages. A disconnect only clears the flag.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IJScanningActivity.this.serviceBound = true;
            IJScanningActivity.this.scanService = ((ScanService.LocalBinder)service).getService();
            startScanThread(IJScanningActivity.this, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IJScanningActivity.this.serviceBound = false;
        }

    };

    /**
     * Starts a scan unless a start thread is still set. The status is reset to 1 and the error to
     * 0 first; otherwise a second completion reporting the same status 3 and error 0 would be
     * dropped as a duplicate. A continue keeps the pages, and message 6 shows the next page
     * number.
     */
    public static void startScanThread(IJScanningActivity activity, boolean isContinue) {
        if (activity.scanStartThread == null) {
            activity.scanStatus = 1;
            activity.scanErrorCode = 0;
            activity.cancelRequested = false;
            if (!isContinue) {
                activity.scannedUris.clear();
                activity.lastScanUri = null;
                activity.scannedPageCount = 0;
            }
            activity.scanStartThread = activity.new ScanStartThread(!isContinue);
            activity.scanStartThread.start();
            activity.sendMessageToHandler(6);
        }
    }

    /**
     * Waits for the service binding, then prepares and starts a new scan, or marks the existing
     * job for a continued scan.
     */
    public class ScanStartThread extends Thread {

        public boolean isNewScan;

        public ScanStartThread(boolean isNew) {
            this.isNewScan = isNew;
        }

        @Override
        public synchronized void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            for (int i = 0; i < 10 && !serviceBound; i++) {
                NetworkSecurityUtils.sleep(200);
            }

            if (serviceBound && printer != null) {
                try {
                    // log
                    if (printer.getConnectionType() == 2) {
                        WifiDirectTracker.startDirectTrace("scan_via_wifi_direct");
                    } else {
                        WifiDirectTracker.startTrace("scan_via_wifi");
                    }
                } catch (InterruptedException e) {
                    return;
                }

                if (isNewScan) {
                    ScanService svc = scanService;
                    // Prepares with the remaining room under the 100-page limit. A non-zero result
                    // returns before startScan, and no handler message is posted from here.
                    int res = svc.prepareScan(printer, printer.getScanSettings(), 100 - scannedUris.size(), false, false, 2000);
                    if (res != 0) {
                        return;
                    }
                } else {
                    // For a continued scan the existing job is reused; its continuous flag is set
                    // only when the service mode is 1.
                    boolean bystxt = false;
                    int mode = scanService.getScanMode();
                    // update settings
                    if (mode == 1) {
                        bystxt = true;
                    }
                    ScanJob sa = scanService.scanJob;

                    if (sa != null) {
                        sa.continuous = bystxt;
                    }
                }

                scanService.startScan();
                return;
            }

            Handler handler = messageHandler;
            if (handler != null) {
                handler.sendEmptyMessage(13);
            }
        }

    }

    /**
     * Saves the finished pages off the main thread. It builds a PDF first when format is 1, then
     * copies the result to the save location, sending message 9 for each PDF page and message 7 at
     * the end, whether it succeeded or not.
     */
    public static class ScanSaveThread extends Thread {

        public ContentResolver resolver;

        public Activity activity;

        /**
         * Copy of the scanned page list. saveToStorage rewrites the entries in place to point at
         * the temporary copies (PDF) or the saved files (JPEG), which message 7 then returns or
         * deletes.
         */
        public ArrayList<Uri> sourceUris;

        /**
         * Files this thread created in the save location; they are handed to DeleteFileService if
         * the save fails.
         */
        public ArrayList<Uri> deleteUris = new ArrayList<>();

        public Uri outputUri;

        /**
         * Index of the last page written to the PDF, read by message 9. It stays -1 until the
         * first page is written.
         */
        public int savedIndex = -1;

        public final int pageCount;

        public ScanSettings scanSettings;

        public Handler callbackHandler;

        public int format;

        /**
         * Set by startDeleteService before it posts message 7, so the handler can tell a failure
         * from a success.
         */
        public boolean deleteStarted;

        /**
         * Set from the main thread by the progress dialog's cancel listener and by onDestroy. It
         * is checked before each PDF page.
         */
        public boolean aborted;

        public int scanType;

        /**
         * Rejects a null activity, settings or handler and a null or empty page list. pageCount is
         * fixed at the list size for the progress text.
         */
        public ScanSaveThread(
                Activity act, List<Uri> srcList, ScanSettings settings, Handler callback,
                int format, int scanType) {
            if (act == null || srcList == null || srcList.size() == 0 ||
                    settings == null || callback == null) {
                throw new IllegalArgumentException("there is invalid argument(s)");
            }

            this.activity = act;
            resolver = act.getContentResolver();

            sourceUris = new ArrayList<>(srcList);
            pageCount = srcList.size();

            scanSettings = settings;
            callbackHandler = callback;
            this.format = format;
            this.scanType = scanType;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            try {
                if (format == 1 && !scanPagesToPdf()) {
                    startDeleteService();
                    return;
                }

                // Cleared before saving, so only files created by saveToStorage are deleted on
                // failure.
                deleteUris.clear();

                String mimeType;
                if (format == 1) {
                    mimeType = "application/pdf";
                } else {
                    mimeType = "image/jpeg";
                }

                if (!saveToStorage(mimeType)) {
                    startDeleteService();
                    return;
                }

                if (callbackHandler != null) {
                    callbackHandler.sendEmptyMessage(7);
                }
            } catch (Exception e) {
                e.toString();
                startDeleteService();
            }
        }

        /**
         * Writes all pages into one PDF in the work directory at 300 dpi, with the page size taken
         * from PaperSizeCalculator for the scan type. On an abort, a page that cannot be written
         * or a failed finish it returns false; outputUri is set only when finish(true) succeeds.
         */
        public final boolean scanPagesToPdf() {
            PdfWriter scanTask = new PdfWriter();
            int scanType = this.scanType;
            ScanSettings settings = this.scanSettings;
            PaperSizeCalculator paper = new PaperSizeCalculator(settings, 0);
            boolean result = false;
            try {
                paper.initialize();

                scanTask.dpi = 300;

                scanTask.pageWidth = paper.getDimension(scanType, 1);

                scanTask.pageHeight = paper.getDimension(scanType, 2);
                scanTask.alternateRotation = false;

                // For scan type 3, when the current paper orientation matches type 3's, the pages
                // alternate rotation: page indexes 0, 1, 2 get 0, 1, 0.
                if (scanType == 3 && paper.getOrientation(paper.getCurrentType()) == paper.getOrientation(3)) {
                    scanTask.alternateRotation = true;
                }

                scanTask.objectNumber = 3;
                scanTask.pageNumber = 0;
                scanTask.offsets = new long[4];
                scanTask.pages.clear();
                scanTask.pageUris.clear();

                // create the PDF file
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMdd-HHmmss", Locale.ENGLISH);
                String name = sdf.format(new Date());

                // The name uses a timestamp to the second. createNewFile returns false when the
                // file already exists, and that is turned into an IOException so the build fails.
                String path = CacheDirs.workDir + "/" + "__Pdf-" + name;

                scanTask.outputUri = Uri.fromFile(scanTask.file = new File(path));
                if (!scanTask.file.createNewFile()) {
                    throw new IOException();
                }

                scanTask.output = new RandomAccessFile(scanTask.file, "rw");
                scanTask.output.writeBytes("%PDF-1.3\n");
                result = true;
            } catch (Exception e) {
            }

            // Setup failures close the writer with finish(false) before returning.
            if (!result) {
                scanTask.finish(false);
            }

            if (!result) {
                return false;
            }

            for (int i = 0, count = sourceUris.size(); i < count; i++) {
                // stop when aborted
                if (aborted) {
                    scanTask.finish(false);
                    return false;
                }

                // PDF add page
                ContentResolver cr = resolver;
                Uri uri = sourceUris.get(i);
                result = false;
                try {
                    int objectNo = scanTask.pageUris.size();
                    PdfWriter.Page pageInfo = new PdfWriter.Page(null);

                    if (scanTask.alternateRotation) {
                        scanTask.beginPage(scanTask.output, pageInfo, objectNo % 2);
                    } else {
                        scanTask.beginPage(scanTask.output, pageInfo, 0);
                    }

                    scanTask.writeImage(cr, scanTask.output, pageInfo, uri);
                    scanTask.endPage(scanTask.output, pageInfo);
                    scanTask.pages.add(pageInfo);
                    scanTask.pageUris.add(uri);
                    result = true;
                } catch (IOException e) {
                } catch (DecodeException e) {
                }

                if (!result) {
                    scanTask.finish(false);
                    return false;
                }

                // Progress is posted after each page is written, so message 9 shows the pages done
                // so far.
                savedIndex = i;
                if (callbackHandler != null) {
                    callbackHandler.sendEmptyMessage(9);
                }
            }

            result = scanTask.finish(true);
            if (result) {
                outputUri = scanTask.outputUri;
            }
            return result;
        }

        /**
         * Copies the result to its final place. For PDF, the page images are first copied to .wrk
         * files (name_0.wrk, name_1.wrk, and so on) and the PDF is written to the PDF folder up to
         * API 28, or to the folder saved in preferences otherwise. For JPEG each page is saved as
         * name_001.jpg, name_002.jpg, and so on. Any failed copy returns false.
         */
        public final boolean saveToStorage(String mimeType) {
            Calendar.getInstance();
            String name = CNMLUtil.dateString();

            if (mimeType.equals("application/pdf")) {
                // copy pdf file to tmp dir
                for (int i = 0; i < sourceUris.size(); i++) {
                    String tmpname = String.format("%s_%d", name, i);

                    String path = CacheDirs.workDir + "/" + tmpname + ".wrk";

                    Uri tmpUri = Uri.fromFile(new File(path));

                    try {
                        if (!DocumentUtil.copyFile(sourceUris.get(i), tmpUri)) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    // From here the entry points at the temporary copy, which message 7 deletes
                    // after handing out the PDF.
                    sourceUris.set(i, tmpUri);
                }

                if (Build.VERSION.SDK_INT <= 28) {
                    String filename = String.format("%s.pdf", name);
                    String fullpath = CacheDirs.pdfDir + "/" + filename;
                    Uri savedUri = Uri.fromFile(new File(fullpath));
                    try {
                        if (DocumentUtil.copyFile(outputUri, savedUri) == false) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    outputUri = savedUri;
                    // Recorded so that a later failure removes the saved PDF again.
                    deleteUris.add(outputUri);
                } else {
                    String filename = String.format("%s.pdf", name);

                    // get URI
                    SharedPreferences prefs = activity.getSharedPreferences("directory_for_scan", 0);

                    // The destination folder tree comes from the "directory_for_scan" preferences.
                    Uri treeUri = Uri.parse(prefs.getString("directory_for_scan.uri", null));

                    DocumentFile treeFile = DocumentFile.fromSingleUri(activity, outputUri);
                    DocumentFile dir = DocumentFile.fromTreeUri(activity, treeUri);

                    DocumentFile savedFile = dir.createFile("application/pdf", filename);

                    if (!copyFile(treeFile, savedFile)) {
                        return false;
                    }

                    outputUri = savedFile.getUri();
                    deleteUris.add(savedFile.getUri());
                }

            } else if (mimeType.equals("image/jpeg")) {
                // copy image files to the save location
                for (int i = 0; i < sourceUris.size(); i++) {
                    if (Build.VERSION.SDK_INT <= 28) {
                        String dir = CacheDirs.jpegDir;

                        // %03d with i + 1 numbers pages from 001: the tenth page becomes
                        // name_010.jpg.
                        String filename = String.format("%s_%03d.jpg", name, i + 1);
                        String fullpath = dir + "/" + filename;

                        Uri fullpathUri = Uri.fromFile(new File(fullpath));

                        // Any existing media entry for the same path is removed before copying, so
                        // the insert below does not leave a stale duplicate.
                        DocumentUtil.removeMedia(resolver, fullpath);

                        try {
                            if (DocumentUtil.copyFile(sourceUris.get(i), fullpathUri) == false) {
                                return false;
                            }
                        } catch (Exception e) {
                            return false;
                        }

                        Uri savedUri;
                        try {
                            savedUri = DocumentUtil.insertMedia(resolver, dir, filename);
                        } catch (IllegalAccessException e) {
                            return false;
                        }

                        // Uri.EMPTY from insertMedia counts as a failed insert.
                        if (savedUri == Uri.EMPTY) {
                            return false;
                        }
                        // The saved entry is recorded for cleanup and replaces the source entry,
                        // so message 7 returns the saved location.
                        deleteUris.add(savedUri);
                        sourceUris.set(i, savedUri);
                    } else {
                        String filename = String.format("%s_%03d.jpg", name, i + 1);

                        // get URI
                        SharedPreferences prefs = activity.getSharedPreferences("directory_for_scan", 0);
                        Uri treeUri = Uri.parse(prefs.getString("directory_for_scan.uri", null));
                        DocumentFile treeFile = DocumentFile.fromSingleUri(activity, sourceUris.get(i));
                        DocumentFile dir = DocumentFile.fromTreeUri(activity, treeUri);
                        DocumentFile savedFile = dir.createFile("image/jpeg", filename);
                        if (!copyFile(treeFile, savedFile)) {
                            return false;
                        }

                        deleteUris.add(savedFile.getUri());
                        sourceUris.set(i, savedFile.getUri());
                    }
                }
            }

            return true;
        }

        /**
         * Hands any created files and the package name to DeleteFileService, then marks
         * deleteStarted and posts message 7. Without the flag the handler would treat the failure
         * as a success.
         */
        public final void startDeleteService() {
            Intent intent;

            if (deleteUris.size() == 0) {
                intent = new Intent(activity, DeleteFileService.class);
            } else {
                intent = new Intent(activity, DeleteFileService.class);
                intent.putParcelableArrayListExtra("params.PARAMS_URI_LIST", deleteUris);
            }
            intent.putExtra("params.PACKAGE_NAME", AppInfo.getPackageName());

            activity.startService(intent);
            deleteStarted = true;

            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(7);
            }
        }

        /**
         * Streams one document into another through a 1 KB buffer. Any exception returns false;
         * both streams are closed in finally, and close errors are ignored.
         */
        public final boolean copyFile(DocumentFile src, DocumentFile dest) {
            ContentResolver resolver = this.resolver;
            InputStream in = null;
            OutputStream out = null;

            try {
                in = resolver.openInputStream(src.getUri());
                out = resolver.openOutputStream(dest.getUri());
                byte[] buf = new byte[1024];
                int len;

                while (-1 != (len = in.read(buf))) {
                    out.write(buf, 0, len);
                }

            } catch (Exception e) {
                return false;
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }

                if (null != out) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }

            return true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanErrorLogged = false;

        setContentView(R.layout.activity_ij_scanning);

        this.analytics = new EventLoggerBuilder(getApplication()).build();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n2_9_scan);
        setSupportActionBar(toolbar);

        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        // start scan log
        scanLogger = AnalyticsEvent.getInstance();

        // directConnection is set by the base class; it is copied here before the printer is
        // loaded.
        this.isDirectConnection = this.directConnection;

        Parcelable miscParams = getIntent().getParcelableExtra("params.MISC");
        if (miscParams instanceof MiscParams) {
            // no misc parameters are used here
        }

        if (this.isExternalLaunch) {
            this.allowMultipleFiles = getIntent().getBooleanExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        this.continueButton = (TextView) findViewById(R.id.scan_continue);
        this.exitButton = (TextView) findViewById(R.id.id_scanning_exit_button);
        this.cancelButton = (TextView) findViewById(R.id.btn_cancel);
        this.okButton = (TextView) findViewById(R.id.btn_ok);

        updateButtonVisibility(0);

        if (!DeviceChecker.isStorageAvailable(this)) {
            showDialog(0);
            return;
        }

        PrinterInfoLoader loader = new PrinterInfoLoader(this);
        this.printer = (PrinterDevice) loader.load();
        // Printers of the extension type are reloaded through the extension manager; all others
        // through the standard manager, both for the current connection kind.
        if (this.printer instanceof IjCsPrinterExtension) {
            this.printer = new PrinterManager(this, 0).getExtensionPrinter(
                    this.isDirectConnection);
        } else {
            this.printer = new PrinterManager(this, 1).getPrinter(
                    this.isDirectConnection);
        }

        if (this.printer == null || !PrinterCapabilities.supportsScan(this.printer)) {
            showDialog(1);
            return;
        }

        String serial = AnalyticsEvent.getPrinterKey(this.printer);
        if (this.isExternalLaunch) {
            scanLogger.count("ExtScanTimes", serial, 1);
        }
        scanLogger.save();

        // Re-registers the receiver that the completion status removed, then continues the scan
        // with the pages kept.
        this.continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IJScanningActivity.this.registerStatusReceiver();
                startScanThread(IJScanningActivity.this, true);
            }

        });

        this.exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessageToHandler(2);
            }

        });

        // Disables itself to avoid repeat taps, shows the canceling text and cancels the running
        // job if bound. The service's cancel status then drives message 12.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IJScanningActivity.this.cancelButton.setEnabled(false);
                postHandlerMessage(IJScanningActivity.this, 3);
                cancelRequested = true;
                if (serviceBound) {
                    ScanService service = scanService;
                    service.canceled = true;
                    ScanJob sa = service.scanJob;
                    if (sa != null) {
                        sa.cancel();
                    }
                }
            }

        });

        // Right after the plain cancel message it re-posts message 1; otherwise it finalizes
        // through message 2.
        this.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelPending) {
                    postHandlerMessage(IJScanningActivity.this, 1);
                    cancelPending = false;
                } else {
                    sendMessageToHandler(2);
                }
            }

        });

        this.progressDialog = new DialogController(this);

        // Dismissing the progress dialog in state 3 finalizes through message 2. Message 2 later
        // replaces this listener with one that finishes the activity.
        this.progressDialog.dialog.setOnDismissListener(new DialogController.DismissHandler(
                progressDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (3 == progressDialog.state) {
                            sendMessageToHandler(2);
                        }
                    }
                }));

        // Cancelling the dialog in state 8 while the save thread is still alive shows the
        // canceling text and sets aborted. The thread then ends through its failure path and
        // message 7.
        this.progressDialog.cancelListener = new CancelListener(
                progressDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (8 == progressDialog.state) {
                            if (scanSaveThread != null
                                    && Thread.State.TERMINATED != scanSaveThread.getState()) {
                                postHandlerMessage(
                                        IJScanningActivity.this, 3);
                                scanSaveThread.aborted = true;
                            }
                        }
                    }
                });

        this.networkDialog = new DialogController(this);
        this.networkDialog.dialog.setOnDismissListener(new DialogController.DismissHandler(
                networkDialog,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A platen scan with pages stays on the preview. Otherwise, with no pages
                        // or a mode of 2 or 3, ScanError is counted once and message 2 finishes or
                        // saves.
                        if (3 == networkDialog.state) {
                            if (scannedUris.size() != 0 && scanMode != 2 && scanMode != 3) {
                                return;
                            }

                            if(!scanErrorLogged) {
                                AnalyticsEvent scanEvent_4 = scanLogger;
                                MovieAssistLogger.countEvent(printer, scanEvent_4, "ScanError", 1);
                                scanErrorLogged = true;
                            }

                            sendMessageToHandler(2);
                        }
                    }
                }));

        this.networkDialog.alertDialog
                .setOnDismissListener(new AlertDismissListener(
                        networkDialog,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                // In state 3 the pending network intent is launched with no
                                // transition animation, and the restore-network screen is tracked
                                // first. Then the same keep-or-finish rule as above applies; state
                                // 8 applies the rule without launching anything.
                                if (pendingIntent != null &&
                                        3 == networkDialog.state) {
                                    if (RestoreNetworkStatePhoneActivity.class
                                            .getName()
                                            .equals(
                                                    pendingIntent.getComponent()
                                                            .getClassName())) {
                                        ScreenTracker
                                                .track("NWRestoreStart");
                                        AnalyticsTracker.trackScreen("NWRestoreStart");
                                    }
                                    startActivity(pendingIntent);
                                    overridePendingTransition(0, 0);

                                    if (scannedUris.size() != 0 && scanMode != 2 && scanMode != 3) {
                                        return;
                                    }
                                    if(!scanErrorLogged) {
                                        AnalyticsEvent scanEvent_5 = scanLogger;
                                        MovieAssistLogger.countEvent(printer, scanEvent_5, "ScanError", 1);
                                        scanErrorLogged = true;
                                    }
                                    sendMessageToHandler(2);
                                } else if (8 == networkDialog.state) {
                                    if (scannedUris.size() != 0 && scanMode != 2 && scanMode != 3) {
                                        return;
                                    }

                                    if(!scanErrorLogged) {
                                        AnalyticsEvent scanEvent_6 = scanLogger;
                                        MovieAssistLogger.countEvent(printer, scanEvent_6, "ScanError", 1);
                                        scanErrorLogged = true;
                                    }

                                    sendMessageToHandler(2);
                                }
                            }
                        }));

        // CopyCounter gates the session: if acquire fails, dialog 3 is shown and ScanError is
        // counted. Otherwise the service is both started and bound, and bindRequested records
        // whether the binding was accepted.
        if(CopyCounter.acquire()) {
            serviceStarted = true;
            Intent intent = new Intent(this, ScanService.class);
            this.startService(intent);
            this.bindRequested = this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            showDialog(3);
            if(!scanErrorLogged) {
                AnalyticsEvent scanEvent_7 = scanLogger;
                MovieAssistLogger.countEvent(printer, scanEvent_7, "ScanError", 1);
                scanErrorLogged = true;
            }
        }

        // The default result is canceled; only message 7 replaces it with a successful result.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the activity shows no options menu.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.progressDialog != null) {
            this.progressDialog.onConfigurationChanged();
        }
        if (this.networkDialog != null) {
            this.networkDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Uses a 32-bit window format for the preview image.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.receiverRegistered) {
            this.broadcastManager.unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }

        if (this.progressDialog != null) {
            this.progressDialog.onPause();
        }
        if (this.networkDialog != null) {
            this.networkDialog.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishing) {
            return;
        }

        registerStatusReceiver();

        if (this.serviceBound) {
            ScanService service = this.scanService;
            List<Uri> pages = service.scannedPages;
            boolean isCompleted = service.status == 3;
            int i = 0;
            while (i < pages.size()) {
                boolean lastPage = isCompleted && (i == pages.size() - 1);
                Uri uri = pages.get(i);
                i++;
                onPageScanned(uri, lastPage);
            }
            ScanService current = this.scanService;
            onScanStatusChanged(current.status, current.errorCode);
            if (this.scanService.ipResolved) {
                handleIpResolved();
            }
        }

        if (this.progressDialog != null) {
            this.progressDialog.onResume();
        }
        if (this.networkDialog != null) {
            this.networkDialog.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if(this.serviceBound) {
            this.scanService.stopSelf();
        }
        if(this.bindRequested) {
            this.unbindService(this.serviceConnection);
        }

        if (this.scanSaveThread != null) {
            this.scanSaveThread.aborted = true;
        }

        if (this.printer != null) {
            if (this.printer.getConnectionType() == 2) {
                WifiDirectTracker.stopDirectTrace("scan_via_wifi_direct");
            } else {
                WifiDirectTracker.stopTrace("scan_via_wifi");
            }
        }

        if(this.serviceStarted) {
            CopyCounter.release();
            this.serviceStarted = false;
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        finishAndLaunch(null);
    }

    /**
     * Runs once. It marks the running network scan task as canceled, shows the processing text,
     * releases the counter, starts the given intent if any, and then finishes. The task is cast to
     * NetworkScanTask.
     */
    public void finishAndLaunch(Intent intent) {
        if (this.finishing) {
            return;
        }
        this.finishing = true;

        if(this.serviceBound) {
            ScanJob sa = this.scanService.scanJob;
            if(sa != null) {
                ScanTask scanTask = sa.task;
                if(scanTask != null) {
                    ((NetworkScanTask)scanTask).canceled = true;
                }
            }
        }

        ((TextView)this.findViewById(R.id.scanning_msg))
                .setText(this.getString(R.string.n24_3_msg_processing));

        if(this.serviceStarted) {
            CopyCounter.release();
            this.serviceStarted = false;
        }

        if (intent != null) {
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * Builds the processing text with an optional page line. Example: curPage 1 and totalPages 3
     * add the page total text formatted with 2 and 3. Any value of 0 or below omits the line.
     */
    public static String buildProgressText(
            IJScanningActivity activity, int curPage, int totalPages) {
        Resources res = activity.getResources();
        StringBuilder msg = new StringBuilder(res.getString(R.string.n24_3_msg_processing));
        if (curPage > 0 && totalPages > 0) {
            msg.append("\n").append(String.format(res.getString(R.string.n21_1_view_page_total), curPage + 1, totalPages));
        }
        return msg.toString();
    }

    /**
     * Sets the message and count texts, shows the page preview when a URI is given, toggles the
     * progress bar, and sets the buttons to state 1. Callers that need other buttons set them
     * afterwards.
     */
    public static void showScanningStatus(IJScanningActivity activity, String msg, String count, Uri fileUri, boolean enableProgress) {
        ((TextView) activity.findViewById(R.id.scanning_msg)).setText(msg);
        ((TextView) activity.findViewById(R.id.scanning_count)).setText(count);

        if (fileUri != null) {
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            FrameLayout ml = (FrameLayout) activity.findViewById(R.id.Msg_Area);
            Point p = new Point();
            display.getSize(p);

            // The requested width is the display width minus the message area's height, and the
            // height is the full display height.
            int reqWidth = p.x - ml.getHeight();
            int reqHeight = p.y;
            display.getWidth();
            display.getWidth();
            Bitmap bitmap = null;
            try {
                BitmapLoader bs = new BitmapLoader(activity.getContentResolver(), fileUri);
                bitmap = bs.load(reqWidth, reqHeight);
            } catch (Exception e) {
                e.toString();
            }

            // A page that cannot be decoded shows a system icon instead, so the preview area is
            // never left empty.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_delete);
            }

            if (bitmap != null) {
                ImageView preview = (ImageView) activity.findViewById(R.id.imagePreview);
                preview.setVisibility(View.VISIBLE);
                preview.setImageBitmap(bitmap);
            }
        }

        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.id_scanning_scanning_progress);
        if (enableProgress) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        activity.updateButtonVisibility(1);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog d = super.onCreateDialog(id);

        switch (id) {
            case 0:
                d = new AlertDialogBuilder(this)
                        .setTitle(R.string.n28_2_err_storage)
                        .setMessage(R.string.n28_6_msg_err_storage_access)
                        .setPositiveButton(
                                R.string.n7_18_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .create();
                break;

            case 1:
                d = DialogFactory.createErrorDialog(
                        this,
                        getString(R.string.n17_9_app_error),
                        getString(R.string.n17_11_msg_app_error));
                d.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                break;

            case 2:
                d = DialogFactory.createMessageDialog(
                        this,
                        getString(R.string.n111_1_ext_scan_only_one_file));
                d.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                break;

            case 3:
            d = new AlertDialogBuilder(this)
                    .setMessage(R.string.n17_10_msg_used)
                    .setPositiveButton(
                            R.string.n7_18_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .create();
        }
        return d;
    }

    /**
     * Chooses the connection message from checkConnectionState. A result of 0 shows the
     * cellular-data message, with guidance and a settings intent when the device provides one.
     * Otherwise it shows the communication error with a restore-network option. The chosen intent
     * is stored in pendingIntent for the network alert's dismiss listener.
     */
    public static void showConnectionDialog(IJScanningActivity activity) {
        String name = activity.printer.getConnectedApparatusName();
        int type = activity.printer.getConnectionType();

        if (activity.checkConnectionState(activity, name, type) == 0) {
            Intent layerIntent = DeviceFeatures.getMobileDataSettingsIntent(activity);
            activity.pendingIntent = layerIntent;
            DialogController networkDialog = activity.networkDialog;
            String msg;
            if (layerIntent != null) {
                msg = activity.getString(R.string.n17_25_error_disconnect_cellular_data_scan_guide);
            } else {
                msg = activity.getString(R.string.n17_25_error_disconnect_cellular_data_scan);
            }

            String positive = networkDialog.context.getString(R.string.n69_28_yes);
            String negative = networkDialog.context.getString(R.string.n69_29_no);
            networkDialog.showMessage(null, msg, positive, negative);
        } else {
            ScreenTracker
                    .track("CommunicationError");
            AnalyticsTracker.trackScreen("CommunicationError");

            activity.pendingIntent = new Intent(activity, RestoreNetworkStatePhoneActivity.class);

            DialogController dialog = activity.networkDialog;
            String msg = activity.getString(R.string.n24_13_msg_cant_comm_scan);
            String positive = activity.getString(R.string.n158_1_restore_network_func_name);
            String negative = activity.getString(R.string.n7_18_ok);
            dialog.showMessage(null, msg, positive, negative);
        }

    }
}
