/*
 * Runs one print job from the preview screen and reports its progress in a status panel. The path
 * starts in onPause, which resets the panel and either prints at once to a manually registered
 * default device or first tracks that device on the network; the tracking callbacks then post
 * startPrinting to the main thread. startPrinting builds the document and settings, registers this
 * object as the receiver for printer callbacks, and starts the print. The print callbacks update
 * progress, status text and watchdog timers, and printFinishNotify ends the job: on success it
 * logs the job, notifies the fragment and switches Wi-Fi back, and on failure it shows an error.
 * The printing, tracking, cancelled and failed flags, the status message and the static
 * DialogUtils.printer are shared by every path, and most user-interface work is posted through the
 * main-thread handler.
 */
package app.printpreview2;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import arc.network.ArcSystemUtils;

import print.service.CloudAccessHelper;

import app.concurrent.JobEventListener;
import app.concurrent.ReaderHelper;

import reconnect.ConnectionHelper;

import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import print.ui.DialogUtils;

import app.printer.discovery2.PrinterDeviceInfo;

import app.cpc.ContentsDownloadRequest;

import app.ui.handlers.SwitchingRunnable;

import app.print.log.PrintEventLogger;

import print.job.PrintJobQueue;

import app.network.NetworkRouter;
import app.network.SessionState;

import app.notification2.ServiceNotifier;

import orientation.OrientationUtils;

import printer.Printer;

import app.lantedor.CanonDevice;
import app.lantedor.ImagePrintableDocument;
import app.lantedor.LantedorDocument;

import app.printpreview.PrintPreviewFragment;

import printsettings.GeniePrintSetting;
import printsettings.SettingsApplier;

import progress.Progress;

import printer.registration.PrinterRegistrar;

import app.print.PrintRenderManager;

import app.print.text.StatusTextFormatter;

import app.obratia.ResolutionTask;

import tracking.PrintEventTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.CNMLManager;
import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintableDocumentInterface;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.type.print.CNMLPrintNotifyType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingNumberUpType;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import wifisetup.WifiNetworkHelper;
import wifisetup.DeviceStore;
import wifisetup.WifiUtil;

/**
 * Takes two kinds of callbacks: job lifecycle events through the JobEventListener overrides
 * (onStart, onPause, onReady and others) and printer events through the print*Notify methods of
 * the printer receiver interface.
 */
public final class PrintController extends JobEventListener implements CNMLPrinter.PrintReceiverInterface {
    /**
     * The direct print panel taken from the view holder. onPause makes it visible and onStart
     * hides it. It stays null when no view holder is given, so both visibility changes are
     * skipped.
     */
    public LinearLayout container;
    public final StatusViewHolder view;
    public final PrintPreviewFragment fragment;
    /**
     * Passed unchanged to PrintEventLogger when a print completes successfully.
     */
    public final boolean retainResult;
    public final ContentsDownloadRequest contentsRequest;
    /**
     * Supplies the selected printer, which is consulted only on the ARC path of startTracking and
     * stopTracking.
     */
    public final PrinterRegistrar deviceSource;
    /**
     * Bound to the main looper. Printer and tracking callbacks can arrive on other threads, so
     * every view update they cause is posted through this handler.
     */
    public @NonNull final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set true only in startPrinting, just before the print call, and cleared in
     * printFinishNotify. Most printer callbacks are ignored while it is false.
     */
    public boolean printing = false;
    /**
     * Set true by onPause before tracking starts and cleared by stopTracking. startTracking does
     * nothing while it is false.
     */
    public boolean tracking = false;
    /**
     * Set together with failed by cancelPrinting and abortPrinting, and nothing in this class
     * clears it. Once it is set, the progress and status callbacks drop their updates.
     */
    public boolean cancelled = false;
    /**
     * True when the setting's JobExecMode is "Store". It chooses the store-specific wording for
     * status and error texts.
     */
    public boolean storeJob = false;
    /**
     * Marks the job as failed so that showPendingStatus shows an error and startPrinting refuses
     * to print. Nothing in this class resets it.
     */
    public boolean failed = false;
    /**
     * Holds the error text that showPendingStatus shows later. When it is null or empty,
     * showPendingStatus falls back to the generic print_controller_status_message.
     */
    public String statusMessage = null;
    /**
     * Total number of copies reported by printResendCopiesNotify. startPrinting resets it to 0,
     * and a value above 1 makes updateProgress spread the percentage over the copies.
     */
    public int copyCount = 0;
    /**
     * Number of sheets expected, computed in startPrinting. It is the upper bound for the page
     * counter in printPageProgressNotify.
     */
    public int pageCount = 1;
    /**
     * Ten-minute watchdog scheduled by onFinish. Each of the four timers is created only while its
     * field is null, and its stop method nulls the field so that a later start can create a new
     * one.
     */
    public Timer printTimer10min = null;
    public Timer printTimer5min = null;
    /**
     * Ten-second retry timer scheduled after a tracking round finishes without starting the print.
     */
    public Timer trackingTimer = null;
    /**
     * Five-minute limit on tracking, scheduled by onPause.
     */
    public Timer trackingCancelTimer = null;
    /**
     * Mirrors the enabled state of the cancel button and is returned by isRunning. It is updated
     * only when a view holder exists.
     */
    public boolean buttonEnabled = false;

    public PrintController(StatusViewHolder viewHolder, PrintPreviewFragment fragment,
                           boolean retainResult, ContentsDownloadRequest contentsRequest,
                           PrinterRegistrar deviceSource) {
        // Calling onStart from the constructor hides the panel and runs finishPrintScreen. That
        // detaches and cancels whatever printer DialogUtils.printer still holds, which may come
        // from an earlier job.
        super(11);
        this.view = viewHolder;
        if (viewHolder != null) {
            this.container = viewHolder.directPrintPanel;
        }

        this.fragment = fragment;
        this.retainResult = retainResult;
        this.contentsRequest = contentsRequest;
        this.deviceSource = deviceSource;
        this.onStart();
    }

    /**
     * Static entry point for a tracking result. Tracking is stopped first, then a
     * SwitchingRunnable is posted for a result of 0 and a ResolutionTask for any other value, both
     * run on the main thread.
     */
    public static void onTrackingDone(PrintController controller, int trackingResult) {
        controller.stopTracking();
        if (trackingResult == 0) {
           controller.handler.post(new SwitchingRunnable(controller, 2));
        } else {
            controller.handler.post(new ResolutionTask(controller, 1));
        }
    }

    /**
     * The ARC path only cancels discovery for a selected PrinterDeviceInfo and returns early,
     * leaving the tracking timers and the library's tracking receiver as they are. The other path
     * detaches the receiver, cancels both tracking timers and stops device tracking.
     */
    public final void stopTracking() {
        this.tracking = false;
        if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
            Printer selectedPrinter = this.deviceSource.getSelectedPrinter();
            if (selectedPrinter instanceof PrinterDeviceInfo) {
                ConnectionHelper.cancelDiscovery(selectedPrinter);
                return;
            }
            return;
        }
        // Detaching the receiver before the cancel call keeps late tracking results from starting
        // or failing the print after tracking was stopped.
        CNMLDeviceManager.setTrackingReceiver(null);
        stopTrackingCancelTimer();
        CNMLDeviceManager.cancelTrackingDevices();
    }

    /**
     * Does nothing unless tracking is true, so onPause sets the flag before calling this method.
     */
    public final void startTracking() {
        if (this.tracking) {
            if (ArcSystemUtils.hasArcFeature(MyApplication.getAppContext())) {
                Printer selectedPrinter = this.deviceSource.getSelectedPrinter();
                // On the ARC path, a missing PrinterDeviceInfo or an empty MAC address ends
                // tracking quietly; the other path instead reports failure through
                // onTrackingFailed, which shows an error.
                if (!(selectedPrinter instanceof PrinterDeviceInfo) || CNMLJCmnUtil.isEmpty(selectedPrinter.getMacAddress())) {
                    this.tracking = false;
                    stopTracking();
                    return;
                }
                PrinterDeviceInfo target = (PrinterDeviceInfo) selectedPrinter;
                // The connection result comes back through DeviceSetupCallback, which receives
                // both this controller and the target device.
                ConnectionHelper.connect(target, new DeviceSetupCallback(this, target));
                return;
            }
            CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
            // Tracking matches devices by MAC address, so a default device without one cannot be
            // tracked and the attempt fails at once.
            if (defaultDevice == null || CNMLJCmnUtil.isEmpty(defaultDevice.getMacAddress())) {
                onTrackingFailed();
                return;
            }
            NetworkRouter.INSTANCE.setFindInterfaceModeForDevice();
            // From here on the results arrive in trackingReceiver, which compares each found
            // device with the default device's MAC address.
            CNMLDeviceManager.setTrackingReceiver(this.trackingReceiver);
            ArrayList<CNMLDevice> devices = new ArrayList<>();
            devices.add(defaultDevice);
            // The list holds only the default device. The return value of trackingDevices is
            // logged and not checked.
            CNMLACmnLog.outObjectInfo(3, this, "startTracking", "result = " + CNMLDeviceManager.trackingDevices(devices));
        }
    }

    /**
     * All three branches run the same steps and differ only in the stored error text: code 1 and
     * code 2 each load their own string, and any other code leaves an empty text, so the generic
     * message is shown later. onPageStart calls this method with 1 and onPageProgress with the
     * rejected result code.
     */
    public final void cancelPrinting(int errorCode) {
        // Both flags are set first, so the progress and status callbacks that check cancelled drop
        // any updates that arrive while the job is being torn down.
        this.cancelled = true;
        this.failed = true;
        setButtonEnabled(false);
        PrintPreviewFragment previewFragment = this.fragment;
        if (errorCode == 1) {
            showMessage(R.string.print_preview_controller_status, false);
            if (!(previewFragment == null || previewFragment.mJobController == null)) {
                PrintPreviewController.resetFlags();
            }
            stopPrintingAndTracking();
            Context context = MyApplication.getAppContext();
            this.statusMessage = "";
            if (context != null) {
                this.statusMessage = context.getString(R.string.print_status_controller_status_message);
            }
            // While printing is still true the error is not shown here. printFinishNotify later
            // clears printing and, because failed is set, shows the same pending status from its
            // posted runnable.
            if (!this.printing) {
                showPendingStatus();
            }
            return;
        }
        if (errorCode == 2) {
            showMessage(R.string.print_preview_controller_status, false);
            if (!(previewFragment == null || previewFragment.mJobController == null)) {
                PrintPreviewController.resetFlags();
            }
            stopPrintingAndTracking();
            Context context = MyApplication.getAppContext();
            this.statusMessage = "";
            if (context != null) {
                this.statusMessage = context.getString(R.string.print_controller_status_message_1ee);
            }
            if (!this.printing) {
                showPendingStatus();
            }
            return;
        }
        showMessage(R.string.print_preview_controller_status, false);
        if (!(previewFragment == null || previewFragment.mJobController == null)) {
            PrintPreviewController.resetFlags();
        }
        stopPrintingAndTracking();
        this.statusMessage = "";
        if (!this.printing) {
            showPendingStatus();
        }
    }

    /**
     * With no view holder both the button and buttonEnabled are left unchanged, so isRunning keeps
     * reporting the previous state.
     */
    public final void setButtonEnabled(boolean enabled) {
        StatusViewHolder statusViewHolder = this.view;
        if (statusViewHolder != null) {
            if (statusViewHolder.directPrintCancelButton != null) {
                statusViewHolder.directPrintCancelButton.setEnabled(enabled);
            }
            this.buttonEnabled = enabled;
        }
    }

    /**
     * Does nothing without an application context. If resources are missing, null is passed on,
     * and showStatus ignores it.
     */
    public final void showMessage(int id, boolean isError) {
        Context context = MyApplication.getAppContext();
        if (context != null) {
            Resources resources = context.getResources();
            showStatus(resources != null ? resources.getString(id) : null, isError);
        }
    }

    /**
     * Null or empty text is ignored entirely, so neither the panel nor the notification changes.
     * Error text is shown in the error colour, relabels the button OK and enables it; normal text
     * relabels the button Cancel and leaves its enabled state alone.
     */
    public final void showStatus(String message, boolean isError) {
        if (!CNMLJCmnUtil.isEmpty(message)) {
            Context context = MyApplication.getAppContext();
            StatusViewHolder statusViewHolder = this.view;
            if (context != null) {
                int value = isError ? ContextCompat.getColor(context, R.color.print_status_error_text)
                        : ContextCompat.getColor(context, R.color.print_status_normal_text);
                if (!(statusViewHolder == null || statusViewHolder.directPrintTitleText == null)) {
                    statusViewHolder.directPrintTitleText.setTextColor(value);
                }
            }
            if (!(statusViewHolder == null || statusViewHolder.directPrintTitleText == null)) {
                statusViewHolder.directPrintTitleText.setText(message);
            }
            if (isError) {
                StatusViewHolder errorViewHolder = this.view;
                if (!(errorViewHolder == null || errorViewHolder.directPrintCancelButton == null)) {
                    errorViewHolder.directPrintCancelButton.setText(R.string.ok);
                }
            } else {
                StatusViewHolder progressViewHolder = this.view;
                if (!(progressViewHolder == null || progressViewHolder.directPrintCancelButton == null)) {
                    progressViewHolder.directPrintCancelButton.setText(R.string.cancel);
                }
            }
            if (isError) {
                setButtonEnabled(true);
            }
            // The service notification receives the same text for both errors and progress.
            ServiceNotifier.updateNotification(0, message);
        }
    }

    /**
     * Shows something only when failed is set, and always as an error.
     */
    public final void showPendingStatus() {
        if (this.failed) {
            if (!CNMLJCmnUtil.isEmpty(this.statusMessage)) {
                showStatus(this.statusMessage, true);
            } else {
                showMessage(R.string.print_controller_status_message, true);
            }
        }
    }

    /**
     * Must run on the main thread, because it updates views through showMessage; the tracking
     * callbacks therefore post it through the handler. It reads the page queue, the current
     * settings and the default device, then hands the document to the printer with this object as
     * the print receiver.
     */
    public final void startPrinting() {
        int totalPages;
        final String title;
        CNMLACmnLog.outObjectMethod(3, this, "startPrinting");
        // Cleared for every new attempt. printFinishNotify sets it again when the finish result
        // counts as a failure.
        PrintJobState.lastPrintFailed = false;
        PrintJobState instance = PrintJobState.instance;
        int pdfDirectMode = instance.getPdfDirectMode();
        // PDF direct mode is the only case that passes print mode 1 to the printer.
        int printMode = pdfDirectMode == 1 ? 1 : 0;
        if (pdfDirectMode == 1) {
            // In PDF direct mode the queue is taken from the temporary document store instead of
            // the rendered page list.
            ReaderHelper.queue = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
        } else {
            ReaderHelper.queue = PrintJobState.getPageList();
        }
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        // With no default device, an empty device printer is built, and the print call still runs
        // on it.
        CanonDevice devicePrinter = defaultDevice != null ? new CanonDevice(defaultDevice.getMap()) : new CanonDevice();
        GeniePrintSetting setting = SettingsApplier.currentSetting;
        if (setting != null) {
            // Example: pages 1 to 5 printed two-up give ceil(5 / 2.0) = 3 sheets, and pages 3 to
            // 10 four-up give ceil(8 / 4.0) = 2. A range bound that is not a number falls back to
            // 1.
            int numberUp = CNMLPrintSettingNumberUpType.toInt(setting.getValue("NumberUpInDocument"));
            int rangeFrom = 1;
            try {
                rangeFrom = Integer.parseInt(setting.getValue("PrintRangeFrom"));
            } catch (NumberFormatException ignored) {
            }
            int rangeTo = 1;
            try {
                rangeTo = Integer.parseInt(setting.getValue("PrintRangeTo"));
            } catch (NumberFormatException ignored) {
            }
            totalPages = (int) Math.ceil(((double) ((rangeTo - rangeFrom) + 1)) / ((double) numberUp));
        } else {
            // Without settings, pageCount becomes 0, and printPageProgressNotify then never shows
            // a page counter.
            totalPages = 0;
        }
        this.pageCount = totalPages;
        this.copyCount = 0;
        if (setting != null) {
            if ("Store".equals(setting.getValue("JobExecMode"))) {
                this.storeJob = true;
            } else {
                this.storeJob = false;
            }
            // The landscape flag is true only outside PDF direct mode, while the render manager is
            // printing and its preview source has orientation value 1.
            boolean convertedFromLandscape = pdfDirectMode == 0 && PrintRenderManager.getInstance().isPrinting()
                    && OrientationUtils.getOrientation(PrintRenderManager.getInstance().previewSource) == 1;
            setting.setImageConvertedFromLandscape(convertedFromLandscape);
            // "True" only in PDF direct mode with the whole range selected; every other case sets
            // "False".
            setting.setValue("UnusedPageRange", pdfDirectMode == 1 && "PrintRangeAll".equals(instance.printRange) ? "True" : "False");
        }
        Context context = MyApplication.getAppContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                title = resources.getString(R.string.print_controller_title);
            } else {
                title = null;
            }
        } else {
            title = null;
        }
        // Only PDF direct mode shows a starting message here. In the other mode the first text
        // comes from the page progress callback.
        if (pdfDirectMode == 1) {
            if (this.storeJob) {
                showMessage(R.string.print_controller_message_26e, false);
            } else {
                showMessage(R.string.print_controller_message_234, false);
            }
        }
        PrintJobState documentState = PrintJobState.instance;
        Resources appResources = MyApplication.getAppContext().getResources();
        String documentName;
        // When more than one document is printed, one generic name from resources replaces the
        // individual document name.
        if (PrintJobState.hasMultipleDocuments()) {
            if (appResources != null) {
                documentName = appResources.getString(R.string.print_preview_fragment_document_name);
            } else {
                documentName = "";
            }
        } else {
            documentName = documentState.documentName;
        }

        CNMLPrintableDocumentInterface printableDocument;
        // A LantedorDocument named after the document is used while the render manager is printing
        // outside PDF direct mode. Every other case wraps the page queue in an image document.
        if (PrintRenderManager.getInstance().isPrinting() && pdfDirectMode != 1) {
            LantedorDocument lantedorDocument = new LantedorDocument();
            printableDocument = lantedorDocument;
            lantedorDocument.target = documentName;
        } else {
            printableDocument = new ImagePrintableDocument(documentName, (ArrayList) ReaderHelper.queue);
        }
        // The printer is kept in the static DialogUtils.printer so that stopPrintingAndTracking
        // and finishPrintScreen can cancel it later, including from a newly built controller.
        CNMLPrinter printer = DialogUtils.printer = devicePrinter;
        printer.setPrintReceiver(this);
        // A job that already failed, for example one aborted during tracking, is not started:
        // printing stays false and the generic error is shown instead.
        if (!this.failed) {
            this.printing = true;
            printer.print(printableDocument, setting, printMode, null, title, false);
            return;
        }
        showMessage(R.string.print_controller_status_message, true);
    }

    /**
     * Stops the ten-second retry timer as well, then cancels the five-minute limit while holding
     * the same monitor as the synchronized stop methods.
     */
    public final void stopTrackingCancelTimer() {
        stopTrackingDoTimer();
        synchronized (this) {
            if (this.trackingCancelTimer != null) {
                CNMLACmnLog.outObjectMethod(3, this, "stopTrackingCancelTimer");
                this.trackingCancelTimer.cancel();
                this.trackingCancelTimer = null;
            }
        }
    }

    /**
     * Callers such as trackingReceiver run off the main thread, so the error message is posted
     * through the handler after tracking is stopped.
     */
    public final void onTrackingFailed() {
        CNMLACmnLog.outObjectMethod(3, this, "stopFailedTracking");
        stopTracking();
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                PrintController.this.showMessage(R.string.print_controller_status_message, true);
            }
        });
    }

    /**
     * Cancels whatever printer DialogUtils.printer holds, which is the one most recently started
     * by startPrinting.
     */
    public final void stopPrintingAndTracking() {
        stopTracking();
        stopPrintingTimer10min();
        stopPrintingTimer5min();
        if (DialogUtils.printer != null) {
            DialogUtils.printer.cancelPrint();
        }
    }

    /**
     * Synchronized so that a timer cannot be cancelled twice or nulled while another thread is
     * checking it. Timer.cancel also drops the pending task.
     */
    public final synchronized void stopPrintingTimer10min() {
        if (this.printTimer10min != null) {
            CNMLACmnLog.outObjectMethod(3, this, "stopPrintingTimer10min");
            this.printTimer10min.cancel();
            this.printTimer10min = null;
        }
    }

    public final synchronized void stopPrintingTimer5min() {
        if (this.printTimer5min != null) {
            CNMLACmnLog.outObjectMethod(3, this, "stopPrintingTimer5min");
            this.printTimer5min.cancel();
            this.printTimer5min = null;
        }
    }

    public final synchronized void stopTrackingDoTimer() {
        if (this.trackingTimer != null) {
            CNMLACmnLog.outObjectMethod(3, this, "stopTrackingDoTimer");
            this.trackingTimer.cancel();
            this.trackingTimer = null;
        }
    }

    /**
     * With more than one copy, a first-copy percentage is divided by the copy count, and a later
     * copy number becomes its share of 100 minus 1. Example with 3 copies: copy 1 at 60 shows 20,
     * copy 2 shows (int)(2 / 3.0 * 100) - 1 = 65, and copy 3 shows 99.
     */
    public final void updateProgress(int currentPage, int progressPercent) {
        int copies = this.copyCount;
        if (copies > 1) {
            // spread the progress over all resent copies
            if (currentPage == 1 && progressPercent > 0) {
                progressPercent /= copies;
            } else if (currentPage > 1) {
                progressPercent = (int) ((double) currentPage / copies * 100.0) - 1;
            }
        }
        StringBuilder sb = new StringBuilder("value = ");
        sb.append(progressPercent);
        sb.append(", copies = ");
        sb.append(currentPage);
        sb.append(", mTotalCopiesCount = ");
        sb.append(this.copyCount);
        CNMLACmnLog.outObjectInfo(2, this, "updateProgress", sb.toString());

        StatusViewHolder statusViewHolder = this.view;
        // A value of 0 is shown as 1, so the bar always shows a little progress.
        // printCurrentCopyNotify passes 0 and relies on this when there is only one copy.
        Progress.setProgressValue(progressPercent != 0 ? progressPercent : 1, statusViewHolder != null ? statusViewHolder.directPrintAnimationImages : null);
    }


    /**
     * Tracking results for the non-ARC path, installed by startTracking and removed by
     * stopTracking. A device counts as found only when it and the default device both have MAC
     * addresses that are equal as strings.
     */
    public final CNMLDeviceManager.TrackingReceiverInterface trackingReceiver = new CNMLDeviceManager.TrackingReceiverInterface() {
        @Override
        public final void deviceTrackingFinishNotify(@Nullable CNMLDeviceManager manager, int trackingState, @Nullable List<CNMLDevice> list) {
            CNMLACmnLog.outObjectMethod(3, this, "deviceTrackingFinishNotify");

            // A null list is treated as a tracking failure.
            if (list == null) {
                PrintController.this.onTrackingFailed();
            } else if (trackingState != 0 || list.size() != 0) {
                for (CNMLDevice device : list) {
                    boolean isConnected = false;
                    if (device != null) {
                        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                        String defaultMacAddress = defaultDevice != null ? defaultDevice.getMacAddress() : null;
                        if (defaultMacAddress != null) {
                            String macAddress = device.getMacAddress();
                            if (macAddress != null) {
                                isConnected = defaultMacAddress.equals(macAddress);
                            }
                        }
                    }

                    // On the first device that matches the default MAC address, the no-connection
                    // message is posted and the scan stops.
                    if (isConnected) {
                        PrintController.this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                PrintController.this.showMessage(R.string.device_status_no_connection, true);
                            }
                        });
                        break;
                    }
                }

                // Unless tracking was stopped in the meantime, another round is scheduled after 10
                // seconds (10000 ms). The null check keeps a pending retry from being scheduled
                // twice.
                if (PrintController.this.tracking && PrintController.this.trackingTimer == null) {
                    CNMLACmnLog.outObjectMethod(3, PrintController.this, "startTrackingDoTimer", "start!!");
                    PrintController.this.trackingTimer = new Timer();
                    PrintController.this.trackingTimer.schedule(new TrackingDoTask(PrintController.this), 10000L);
                }
            } else {

                PrintController.this.stopTracking();
                PrintController.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        PrintController.this.startPrinting();
                    }
                });
            }
        }

        @Override
        public final void deviceTrackingNotify(@Nullable CNMLDeviceManager manager, @NonNull CNMLDevice device) {
            boolean isConnected = false;
            CNMLACmnLog.outObjectMethod(3, this, "deviceTrackingNotify");

            // Tracking is stopped before the check, so whatever the match result, this
            // notification ends tracking.
            PrintController.this.stopTracking();
            if (device != null) {
                CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
                String defaultMacAddress = defaultDevice != null ? defaultDevice.getMacAddress() : null;
                if (defaultMacAddress != null) {
                    String macAddress = device.getMacAddress();
                    if (macAddress != null) {
                        isConnected = defaultMacAddress.equals(macAddress);
                    }
                }
            }
            if (isConnected) {
                // The matched device becomes the session default before printing is posted, so
                // startPrinting builds its printer from this device.
                SessionState.setDefault(device);
                PrintController.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        PrintController.this.startPrinting();
                    }
                });
                return;
            }
            PrintController.this.onTrackingFailed();
        }
    };


    /**
     * The receiver is detached before the print is cancelled, so callbacks caused by the cancel do
     * not reach this controller.
     */
    public final void finishPrintScreen() {
        CNMLPrinter print = DialogUtils.printer;
        if (print != null) {
            print.setPrintReceiver(null);
        }
        stopPrintingAndTracking();
        PrintPreviewFragment printPreviewFragment = this.fragment;
        if (printPreviewFragment != null) {
            DialogUtils.dismissDialog(0, printPreviewFragment.getActivity());
            // The preview image is shown again, marked for refresh, only when the render manager
            // reports that rendering is complete.
            if (PrintRenderManager.getInstance().isComplete()) {
                printPreviewFragment.needsRefresh = true;
                printPreviewFragment.showPreviewImage();
            }
        }
    }

    /**
     * The timers stop right away on the calling thread. The rest runs only for the first cancel or
     * abort, because cancelPrinting and abortPrinting both set cancelled and failed.
     */
    public final void abortPrinting(final boolean isUserAborted) {
        stopTrackingCancelTimer();
        stopPrintingTimer10min();
        stopPrintingTimer5min();
        if (!this.cancelled && !this.failed) {
            this.cancelled = true;
            this.failed = true;
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PrintController.this.setButtonEnabled(false);
                    PrintController.this.showMessage(R.string.print_preview_controller_status, false);
                    // If the library context is null, statusMessage keeps its earlier value and
                    // showPendingStatus falls back accordingly.
                    Context context = CNMLManager.getContext();
                    if (context != null) {
                        // A user abort gets the store-specific or the generic text; any other
                        // abort, such as the one from onReady, gets its own message.
                        if (isUserAborted) {
                            if (PrintController.this.storeJob) {
                                PrintController.this.statusMessage = context.getString(R.string.print_controller_status_message_1d3);
                            } else {
                                PrintController.this.statusMessage = context.getString(R.string.print_controller_status_message);
                            }
                        } else {
                            PrintController.this.statusMessage = context.getString(R.string.print_controller_status_message_3d9);
                        }
                    }
                    PrintPreviewFragment printPreviewFragment = PrintController.this.fragment;
                    if (!(printPreviewFragment == null || printPreviewFragment.mJobController == null)) {
                        PrintPreviewController.resetFlags();
                    }
                    PrintController.this.stopPrintingAndTracking();
                    // As in cancelPrinting, a job that is still printing shows its error later,
                    // when printFinishNotify arrives.
                    if (!PrintController.this.printing) {
                        PrintController.this.showPendingStatus();
                    }
                }
            });
        }
    }

    @Override
    public final int getStatus() {
        return 110;
    }

    @Override
    public final void onStart() {
        // Hides the status panel and tears down any print left in DialogUtils.printer. The
        // constructor also runs this.
        LinearLayout linearLayout = this.container;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.INVISIBLE);
        }
        finishPrintScreen();
    }

    /**
     * Reports whether the cancel button is currently enabled.
     */
    @Override
    public final boolean isRunning() {
        return this.buttonEnabled;
    }

    @Override
    public final void onPageStart(int result) {
        // Any nonzero page-start result cancels the job with code 1.
        if (result != 0) {
            cancelPrinting(1);
        }
    }

    @Override
    public final void onPageEnd(int result, int copies, int value) {
    }

    @Override
    public final void onFinish() {
        // The watchdog is armed only once per job, only while printing or tracking is active and
        // only when the job has not failed. Its task runs after 600000 ms, which is ten minutes.
        if (this.printTimer10min == null && (this.printing || this.tracking) && !this.failed) {
            stopPrintingTimer10min();
            CNMLACmnLog.outObjectMethod(3, this, "startPrintingTimer10min", "start!!");
            this.printTimer10min = new Timer();
            this.printTimer10min.schedule(new PrintingTimer10MinTask(this), 600000L);
        }
    }

    @Override
    public final void onPageProgress(int result, int copies, int value) {
        // A result that the render manager does not support cancels the job with that code. Only
        // codes 1 and 2 get specific texts from cancelPrinting.
        if (!PrintRenderManager.isSupportedResult(result, value)) {
            cancelPrinting(result);
        }
    }

    /**
     * Passing the copy number as the page makes updateProgress use its copy formula. The counter
     * text is added only when copyCount is positive and the copy number does not exceed it; with 3
     * copies, copy 2 shows 65 percent and a counter built from 2 and 3.
     */
    @Override
    public final void printCurrentCopyNotify(final int copyNumber) {
        CNMLACmnLog.outObjectInfo(2, this, "printCurrentCopyNotify", "number:" + copyNumber);
        if (this.printing && !this.cancelled) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PrintController controller = PrintController.this;
                    controller.updateProgress(copyNumber, 0);
                    int copies = controller.copyCount;
                    Context context = MyApplication.getAppContext();
                    if (copies > 0 && copyNumber <= copies && context != null) {
                        Resources resources = context.getResources();
                        if (resources != null) {
                            String string;
                            if (controller.storeJob) {
                                string = resources.getString(R.string.print_controller_message_26e);
                            } else {
                                string = resources.getString(R.string.print_controller_message_234);
                            }
                            if (string != null) {
                                controller.showStatus(string
                                        + resources.getString(R.string.print_controller_text, Integer.valueOf(copyNumber),
                                        Integer.valueOf(copies)), false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Always passes page 1, so with several copies the percentage is divided by the copy count.
     */
    @Override
    public final void printCurrentProgressNotify(final int percent) {
        CNMLACmnLog.outObjectInfo(2, this, "printCurrentProgressNotify", "percent = " + percent);
        if (this.printing && !this.cancelled) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PrintController.this.updateProgress(1, percent);
                }
            });
        }
    }

    /**
     * Only records the failure and its text; nothing is shown yet. printFinishNotify shows it
     * later through showPendingStatus. cancelled stays false, so progress updates continue until
     * the finish callback.
     */
    @Override
    public final void printErrorNotify(int errorCode) {
        CNMLACmnLog.outObjectInfo(2, this, "printErrorNotify", "errorCode = " + errorCode);
        if (this.printing && !this.cancelled && CNMLPrintNotifyType.getResultType(5, errorCode) != 0) {
            this.failed = true;
            this.statusMessage = StatusTextFormatter.describe(5, errorCode, this.storeJob);
        }
    }

    /**
     * Acts only in PDF direct mode: it stops all timers and disables the cancel button.
     */
    @Override
    public final void printFinishIntervalNotify() {
        CNMLACmnLog.outObjectInfo(2, this, "printFinishIntervalNotify", "FinishInterval");
        if (this.printing && !this.cancelled && PrintJobState.instance.getPdfDirectMode() == 1) {
            stopTrackingCancelTimer();
            stopPrintingTimer10min();
            stopPrintingTimer5min();
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PrintController.this.setButtonEnabled(false);
                }
            });
        }
    }

    /**
     * Ignored when nothing is printing. A job that was not cancelled and reports code 1 is also
     * ignored, and printing and the timers stay as they are.
     */
    @Override
    public final void printFinishNotify(final int resultCode) {
        CNMLACmnLog.outObjectInfo(2, this, "printFinishNotify", "resultCode:" + resultCode);
        if (!this.printing) {
            return;
        }
        if (!this.cancelled && resultCode == 1) {
            return;
        }
        stopTrackingCancelTimer();
        stopPrintingTimer10min();
        stopPrintingTimer5min();
        // printing is cleared before the runnable is posted, so a repeated finish notification
        // returns at the first check.
        this.printing = false;
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                PrintController controller = PrintController.this;
                // A failed job, whether cancelled, aborted or given an error through
                // printErrorNotify, only shows its pending error.
                if (controller.failed) {
                    controller.showPendingStatus();
                    return;
                }
                int resultType = CNMLPrintNotifyType.getResultType(6, resultCode);
                ContentsDownloadRequest contentsRequest = controller.contentsRequest;
                String currentSsid = null;
                boolean restored = true;
                // A result type of 0 closes the print screen and ends with onPrintFinished. Only
                // an uncancelled result code of 0 also logs the job, reports success and switches
                // Wi-Fi back.
                if (resultType == 0) {
                    controller.finishPrintScreen();
                    if (!controller.cancelled && resultCode == 0) {
                        ArrayList jobList = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
                        // The event is logged with the first job in the temporary store, and only
                        // when that list is not empty.
                        if (jobList != null && jobList.size() > 0) {
                            PrintEventLogger.logPrintEvent((PrintJobQueue) jobList.get(0), SettingsApplier.currentSetting,
                                    controller.retainResult, 0, contentsRequest);
                            PrintPreviewFragment previewFragment = controller.fragment;
                            if (previewFragment != null) {
                                MainActivity activity = previewFragment.getMainActivity();
                                PrintEventTracker.trackPrintResult(0, activity);
                                if (controller.fragment.getMainActivity() != null) {
                                    // -1 is Activity.RESULT_OK.
                                    controller.fragment.getMainActivity().setResult(-1, null);
                                }
                            }
                        }
                        PrintPreviewFragment previewFragment = controller.fragment;
                        if (previewFragment != null) {
                            previewFragment.onPrintSucceeded();
                        }
                        // switch back to the Wi-Fi network used before the direct connection
                        DeviceStore restorer = DeviceStore.getInstance();
                        restorer.restoreListener = null;
                        // From API level 29 the network is released through WifiNetworkHelper.
                        // Restoration counts as started only when that call succeeds.
                        if (Build.VERSION.SDK_INT >= 29) {
                            restored = WifiNetworkHelper.disableWifiNetwork(CNMLManager.getContext());
                            if (restored) {
                                restorer.restoreStartTime = System.currentTimeMillis();
                                restorer.restoring = true;
                            }
                        } else {
                            if (WifiUtil.isWifiConnected()) {
                                currentSsid = WifiUtil.getConnectedSsid();
                            }
                            String previousSsid = DeviceStore.ssidOf(restorer.previousNetwork);
                            String changedSsid = DeviceStore.ssidOf(restorer.changedNetwork);
                            // No recorded changed network means there is nothing to restore.
                            if (changedSsid == null) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration",
                                        "");
                                restored = false;
                            } else if (!changedSsid.equals(currentSsid)) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration",
                                        "false\uff1a\u63a5\u7d9a\u4e2d\u306eSSID\u3068[\u5909\u66f4\u5f8cSSID]\u304c\u7570\u306a\u308b");
                                restorer.reset();
                                restored = false;
                            } else if (currentSsid.equals(previousSsid)) {
                                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration",
                                        "\u63a5\u7d9a\u4e2d\u306eSSID\u3068\u5909\u66f4\u524dSSID\u304c\u4e00\u81f4\u3057\u3066\u3044\u308b\u305f\u3081\u7d42\u4e86\uff08\u63a5\u7d9a\u6e08\u307f\uff09");
                                restored = false;
                            } else {
                                WifiConfiguration configuration = DeviceStore.findConfiguration(restorer.previousNetwork);
                                if (configuration == null) {
                                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration",
                                            "" + currentSsid + "");
                                    WifiManager manager = WifiUtil.getWifiManager();
                                    // 3 is WifiManager.WIFI_STATE_ENABLED. Without a saved
                                    // configuration for the previous network, Wi-Fi is switched
                                    // off and the restoration is still marked as started.
                                    if (manager != null && manager.getWifiState() == 3) {
                                        CNMLACmnLog.outStaticMethod(2, WifiUtil.class, "disableWiFi", "");
                                        manager.setWifiEnabled(false);
                                    }
                                    restorer.restoreStartTime = System.currentTimeMillis();
                                    restorer.restoring = true;
                                } else {
                                    CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeRestoration",
                                            "\u63a5\u7d9a\u5148\u306e\u5909\u66f4 - " + currentSsid + "" + previousSsid);
                                    // Connects to the saved configuration with a 20000 ms timeout,
                                    // with the store as listener. A refused connect means
                                    // restoration did not start.
                                    if (WifiUtil.getInstance().connect(MyApplication.getAppContext(), configuration, false,
                                            restorer, 20000L)) {
                                        restorer.restoreStartTime = System.currentTimeMillis();
                                        restorer.restoring = true;
                                    } else {
                                        restored = false;
                                    }
                                }
                            }
                        }
                        // The stored direct-connection record is cleared only when restoration
                        // started, and commit writes it synchronously.
                        if (restored) {
                            MyApplication.getAppContext().getSharedPreferences("DirectConnectingDevice", Context.MODE_PRIVATE).edit().clear().commit();
                        }
                    } else {
                        PrintPreviewFragment previewFragment = controller.fragment;
                        if (previewFragment != null && previewFragment.mJobController != null) {
                            PrintPreviewController.resetFlags();
                        }
                    }
                    PrintPreviewFragment previewFragment = controller.fragment;
                    if (previewFragment != null) {
                        previewFragment.onPrintFinished();
                    }
                } else {
                    // Any other result type is a failure. It is logged with code 1 and no job, and
                    // its text is shown as an error.
                    PrintJobState.lastPrintFailed = true;
                    PrintEventLogger.logPrintEvent(null, null, false, 1, contentsRequest);
                    PrintPreviewFragment previewFragment = controller.fragment;
                    if (previewFragment != null) {
                        MainActivity activity = previewFragment.getMainActivity();
                        PrintEventTracker.trackPrintResult(1, activity);
                    }
                    controller.showStatus(StatusTextFormatter.describe(6, resultCode, controller.storeJob), true);
                }
            }
        });
    }

    @Override
    public final void printPageProgressNotify(final int page, @Nullable String preview) {
        CNMLACmnLog.outObjectInfo(2, this, "printPageProgressNotify", "page:" + page + ", preview:" + preview);
        // Updates arrive only with a non-null preview. The counter is shown only when pageCount is
        // positive and the page is within it, so with pageCount 2 a report for page 3 changes
        // nothing.
        if (this.printing && !this.cancelled && preview != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PrintController controller = PrintController.this;
                    Context context = MyApplication.getAppContext();
                    Resources resources;
                    if (context != null) {
                        resources = context.getResources();
                    } else {
                        resources = null;
                    }
                    if (resources != null) {
                        int pages = controller.pageCount;
                        if (pages > 0) {
                            if (page <= pages) {
                                String string;
                                if (controller.storeJob) {
                                    string = resources.getString(R.string.print_controller_message_26e);
                                } else {
                                    string = resources.getString(R.string.print_controller_message_234);
                                }
                                if (string != null) {
                                    // PDF direct mode shows the message without the page counter.
                                    controller.showStatus(PrintJobState.instance.getPdfDirectMode() != 1
                                            ? string + resources.getString(R.string.zoom_preview_fragment_page, Integer.valueOf(page),
                                            Integer.valueOf(pages)) : string, false);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void printResendCopiesNotify(int total) {
        CNMLACmnLog.outObjectInfo(2, this, "printResendCopiesNotify", "total:" + total);
        if (this.printing && !this.cancelled) {
            // Feeds the copy-based formula in updateProgress and the counter in
            // printCurrentCopyNotify.
            this.copyCount = total;
        }
    }

    @Override
    public final void printStatusChangeNotify(final int statusCode) {
        CNMLACmnLog.outObjectInfo(2, this, "printStatusChangeNotify", "statusCode = " + statusCode);
        if (this.printing && !this.cancelled) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    PrintController controller = PrintController.this;
                    boolean store = controller.storeJob;
                    // A status whose result type is nonzero is shown as an error, which also
                    // enables the OK button.
                    controller.showStatus(StatusTextFormatter.describe(4, statusCode, store),
                            CNMLPrintNotifyType.getResultType(4, statusCode) != 0);
                }
            });
            // Status code 2 arms the five-minute timer (300000 ms) when none is running, and any
            // other code stops it. Unlike the text update, this runs on the callback thread.
            if (statusCode == 2) {
                if (this.printTimer5min == null) {
                    stopPrintingTimer5min();
                    this.printTimer5min = new Timer();
                    CNMLACmnLog.outObjectMethod(3, this, "startPrintingTimer5min", "start");
                    this.printTimer5min.schedule(new PrintingTimer5MinTask(this), 300000L);
                }
            } else {
                stopPrintingTimer5min();
            }
        }
    }

    @Override
    public final void onDataProgress(int result, int copies, long timeout, long total) {
    }

    @Override
    public final void onCancel() {
        // Only the ten-minute watchdog is stopped; the flags and other timers stay unchanged.
        stopPrintingTimer10min();
    }

    @Override
    public final void onReady(int status) {
        // Treated as an abort that the user did not ask for.
        abortPrinting(false);
    }

    /**
     * Starts a job from a clean state. The earlier print and tracking are stopped, the progress is
     * reset, the starting message is shown and the cancel button is enabled.
     */
    @Override
    public final void onPause() {
        boolean manuallyRegistered = false;
        LinearLayout linearLayout = this.container;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        CNMLACmnLog.outObjectMethod(3, this, "initialize");
        stopPrintingAndTracking();
        // The display ends up at 1 whatever copyCount still holds: with several copies 1 is
        // divided down to 0, which is shown as 1.
        updateProgress(1, 1);
        showMessage(R.string.print_controller_message, false);
        setButtonEnabled(true);
        PrintPreviewFragment printPreviewFragment = this.fragment;
        if (printPreviewFragment != null) {
            printPreviewFragment.keepServiceAlive(0);
        }
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        if (defaultDevice != null && defaultDevice.isManuallyRegister()) {
            manuallyRegistered = true;
        }
        // A manually registered default device is printed to at once, without tracking.
        if (manuallyRegistered) {
            startPrinting();
            return;
        }
        // The flag must be set before startTracking, which does nothing while it is false. The
        // five-minute limit (300000 ms) is armed only when none is pending.
        this.tracking = true;
        if (this.trackingCancelTimer == null) {
            CNMLACmnLog.outObjectMethod(3, this, "startTrackingCancelTimer", "start!!");
            this.trackingCancelTimer = new Timer();
            this.trackingCancelTimer.schedule(new TrackingCancelTask(this), 300000L);
        }
        startTracking();
    }
}
