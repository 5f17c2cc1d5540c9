/*
 * Runs one print job screen from start to end. onCreate reads PrintParams and MiscParams from the
 * launching intent, loads the chosen printer and checks that every item URI can be opened. It then
 * starts and binds PrintService, and the connection callback builds the job list and starts
 * PrintJobThread. The service reports progress through local broadcasts, which statusReceiver
 * passes into updateStatus. updateStatus drives the status text, the support-code button, the
 * progress bar, per-sheet analytics and the preview, and the status, code, sheet and progress
 * fields shared by these methods are kept on the activity. The end, cancel and error paths call
 * finishWithResult to fill the result intent, then finish to unbind the service, delete temporary
 * files and record the job outcome.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.AlertDialogBuilder;

import analytics.AnalyticsTracker;
import analytics.ConnectionTypeHelper;

import db.EventParameters;
import db.PrintResult;

import devices.PrinterDevice;
import devices.PrinterInfoLoader;

import dialog.DialogFactory;

import event.EventLogger;

import factory.EventLoggerBuilder;
import factory.JobRecorderBuilder;

import inkjet.EidPrinter;
import inkjet.PrintSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import job.PrintJob;

import jobrecord.JobRecorder;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.BaseActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo;
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension;

import label.ScanSettingLabels;

import largeformat.CanonPrinter;
import largeformat.PrinterRequest;

import listener.SettingChangeListener;

import logger.MovieAssistLogger;

import logging.ErrorCodes;

import manager.PrinterManager;

import observer.CountObserver;
import observer.ErrorObserver;
import observer.FinishObserver;
import observer.ImageLoadRunnable;
import observer.ProgressObserver;
import observer.StatusObserver;

import params.MarginCalculator;
import params.MiscParams;
import params.PrintParams;

import launch.ActivityLaunchHelper;

import app.exif.ImageData;
import preview.ImageLoader;
import preview.ImagePreviewLoader;

import status.PrinterStatusChecker;

import trace.WifiDirectTracker;

import tracking.AnalyticsEvent;
import tracking.AppInfo;
import tracking.CopyCounter;
import tracking.PrinterIdUtil;
import tracking.ScreenTracker;

import util.DeviceChecker;
import util.DocumentUtil;

import viewmodel.PrintingViewModel;

/**
 * Activity whose public fields are shared with the service callbacks, the broadcast receiver, the
 * timer task and the observers created in onCreate. Everything here runs on the main thread except
 * PrintJobThread and the timer thread, which only posts back through uiHandler.
 */
public class IJPrintingActivity extends BaseActivity {
    public static final int ZERO_CODE;
    public View imageFrame;
    /**
     * Latest sheet count from the "notify_sheets" broadcast, or copied from the service on resume.
     * It drives the progress bar, the preview, the count text and the success counts in
     * finishWithResult.
     */
    public int printedSheets;
    /**
     * Page count from the "notify_pages" broadcast, reset to 0 on resume. finishWithResult uses it
     * as the reported print count for IjCsPrinterExtension printers.
     */
    public int printedPages;
    /**
     * Items from PrintParams.imageList; onCreate requires a non-null list. In capture mode it is
     * replaced by a list whose items have cropping enabled and a computed print area.
     */
    public List<ImageData> printItems;
    /**
     * One-shot guard so that connectPrinter records the connected apparatus name and pushes the
     * printer to callbackHolder at most once per activity.
     */
    public boolean apparatusRegistered;
    public EventLogger eventLogger;
    public PrinterDevice printer;
    public JobRecorder jobRecorder;
    /**
     * Printer info reloaded from storage when the job ends, with its copy count reset to 1. With
     * auto setting on it is pushed to callbackHolder next to the auto-setting printer.
     */
    public PrinterDevice copyPrinter;
    /**
     * 0 selects the image settings, labels, preview and analytics; any other value selects the
     * document branch. It is taken from MiscParams in onCreate.
     */
    public int printMode;
    public PrintingViewModel viewModel;
    public String printJobTitle;
    public PrintViewModel printViewModel;
    public String extraPrintParam;
    public boolean navigatedFromPhotoApp;
    public boolean fromApricot;
    public boolean extraFlag;
    public boolean autoSettingOn;
    public AnalyticsEvent usageTracker;
    /**
     * Ensures at most one PrintError or PrintCancel count is sent to MovieAssistLogger for the
     * whole screen, whichever path reaches it first.
     */
    public boolean printErrorLogged;
    public Uri documentUri;
    public int firstPage;
    public int lastPage;
    public boolean serviceBound;
    public PrintService printService;
    public LocalBroadcastManager broadcastManager;
    public boolean receiverRegistered;
    /**
     * Three lists derived from printItems. selectedUris holds their URIs from last to first.
     * copiedUris repeats that list copyCount times, possibly led by a blank entry, and its size is
     * the page total. reversedUris restores printItems order so that a copiedUris entry can be
     * turned into a preview loader index.
     */
    public final ArrayList<Uri> selectedUris = new ArrayList<>();
    public final ArrayList<Uri> copiedUris = new ArrayList<>();
    public final ArrayList<Uri> reversedUris = new ArrayList<>();
    /**
     * Copies per item, read from the printer's image or document settings. It multiplies
     * copiedUris and is subtracted back out when success pages are counted.
     */
    public int copyCount = 1;
    /**
     * These two flags become the PrintResult saved and recorded in finish; error statuses and
     * dialogs 6, 8 and 11 set them.
     */
    public boolean printFinishedWithError = false;
    public boolean userCancelled = false;
    public ImagePreviewLoader previewLoader = null;
    public Handler uiHandler = new Handler();
    /**
     * Binding callback that starts the actual job once PrintService is available.
     */
    public ServiceConnection printServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IJPrintingActivity activity = IJPrintingActivity.this;
            activity.serviceBound = true;
            activity.printService = ((PrintService.PrintServiceBinder) binder).getService();
            // Resets the displayed state for the new job before anything is drawn, so leftovers
            // from a previous binding cannot show.
            activity.currentStatus = 1;
            activity.currentErrorCode = null;
            activity.progressValue = 0;
            // Without a printer there is nothing to print; dialog 11 offers the error exit
            // instead.
            if (activity.printer == null) {
                activity.showDialogIfActive(11);
                return;
            }
            activity.printFinishedWithError = false;
            activity.userCancelled = false;
            // Works on a copy so that the optional blank padding and the copy repetition never
            // change selectedUris, which onResume and the preview still rely on.
            ArrayList<Uri> uris = new ArrayList<>(activity.selectedUris);
            PrinterDevice device = activity.printer;
            if (device instanceof IjCsPrinterExtension) {
                PrintSettings settings = activity.getImgOrDocPrintSettings();
                // Example: three items with two-sided settings become four entries, with the empty
                // URI at index 0, so the sides pair up evenly.
                if (uris.size() % 2 == 1) {
                    int duplex = settings.duplex;
                    if (duplex != 1 && duplex != 65535) {
                        // pad an odd page count with a blank page for duplex printing
                        uris.add(0, Uri.parse(""));
                    }
                }
            } else if (device instanceof CanonPrinter) {
                // Largeformat printers only get usage counters here: paper size 61439 counts as
                // ActualSizePrint and 61438 as RollFitPrint, input bin 39 as Roll1Select and 37 as
                // CutSelect.
                PrinterRequest request = activity.getGenericPrintSettings();
                int paperSize = request.paperSize;
                if (paperSize == 61439) {
                    MovieAssistLogger.countEvent(activity.printer, activity.usageTracker, "ActualSizePrint", 1);
                } else if (paperSize == 61438) {
                    MovieAssistLogger.countEvent(activity.printer, activity.usageTracker, "RollFitPrint", 1);
                }
                int inputBin = request.inputBin;
                if (inputBin == 39) {
                    MovieAssistLogger.countEvent(activity.printer, activity.usageTracker, "Roll1Select", 1);
                } else if (inputBin == 37) {
                    MovieAssistLogger.countEvent(activity.printer, activity.usageTracker, "CutSelect", 1);
                }
            }
            // Cleared first because a rebind would otherwise append a second job's worth of
            // entries. Example: two URIs with copyCount 3 give six entries, and refreshLayout
            // turns that count into totalPages.
            activity.copiedUris.clear();
            for (int i = 0; i < activity.copyCount; i++) {
                activity.copiedUris.addAll(uris);
            }
            // The job runs off the main thread. refreshLayout then inflates the views, sets
            // totalPages from copiedUris and draws the current status.
            activity.new PrintJobThread().start();
            activity.refreshLayout();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IJPrintingActivity.this.serviceBound = false;
        }
    };
    /**
     * Receives the four PrintService actions that onResume registers for. Count updates re-render
     * the current status with the changed flag forced on, status updates compare against the
     * stored status first, and IP resolution triggers connectPrinter.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action throws NullPointerException here instead of being
            // ignored by the switch.
            Objects.requireNonNull(action);
            switch (action) {
                case "action.print_service.notify_pages":
                    {
                        int pages = intent.getIntExtra("extra.num_printed_pages", 0);
                        IJPrintingActivity activity = IJPrintingActivity.this;
                        activity.printedPages = pages;
                        // The stored status and code are passed back in because only the page
                        // count changed; updateStatus then refreshes the preview and count text
                        // for the new total.
                        activity.updateStatus(activity.currentStatus, activity.currentErrorCode, true);
                        break;
                    }
                case "action.print_service.notify_ip_resolved":
                    {
                        // Runs when the service has resolved the printer's address;
                        // connectPrinter's own guard makes repeats harmless.
                        IJPrintingActivity.this.connectPrinter();
                        break;
                    }
                case "action.print_service.notify_sheets":
                    {
                        int sheets = intent.getIntExtra("extra.num_printed_sheets", 0);
                        IJPrintingActivity activity = IJPrintingActivity.this;
                        activity.printedSheets = sheets;
                        activity.updateStatus(activity.currentStatus, activity.currentErrorCode, true);
                        break;
                    }
                case "action.print_service.notify_status":
                    {
                        int status = intent.getIntExtra("extra.status", 0);
                        String supportCode = intent.getStringExtra("extra.support_code");
                        IJPrintingActivity activity = IJPrintingActivity.this;
                        // Passing the comparison result lets a repeated, identical status skip the
                        // message switch and its one-time side effects while still refreshing
                        // progress and the sheet-dependent views.
                        activity.updateStatus(status, supportCode, activity.isStatusChanged(status, supportCode));
                        break;
                    }
                default:
                    break;
            }
        }
    };
    public TextView printingStateText = null;
    public TextView printingCountText = null;
    public TextView errorText = null;
    public LinearLayout printingInfoLayout = null;
    public TextView paperSizeText = null;
    public TextView paperTypeText = null;
    public ImageView previewImage = null;
    public ImageView previewFailureImage = null;
    public ProgressBar previewLoadingBar = null;
    /**
     * Progress runs on a scale of 0 to 10000, set in refreshLayout. Running values are capped at
     * 9999, and only the end-of-job branch of updateStatus sets 10000.
     */
    public ProgressIndicator progressBar = null;
    public TextView supportCodeButton = null;
    public TextView cancelButton = null;
    public String modelName = null;
    public String pdrId = null;
    /**
     * Support code of the latest status. It is shown on the support-code button and compared by
     * isStatusChanged.
     */
    public String currentErrorCode = null;
    public int currentStatus = 1;
    /**
     * Current progress value, which keeps growing between status broadcasts because the two-second
     * timer calls updateProgress.
     */
    public int progressValue = 0;
    /**
     * -1 until the first sheet-dependent refresh, so the first updateStatus call always runs the
     * per-sheet block. refreshPreview also waits for it to become non-negative.
     */
    public int lastSheetCount = -1;
    /**
     * -1 means not yet computed; updateStatus fills it lazily and refreshLayout resets it from
     * copiedUris.
     */
    public int totalPages = -1;
    /**
     * True only while this activity holds the CopyCounter slot acquired in onCreate. finish and
     * onDestroy release it and clear the flag, so it is released at most once.
     */
    public boolean wifiServiceStarted = false;
    public Timer progressTimer = null;
    public Handler callbackHandler = null;
    /**
     * First non-empty support code seen during the job. It is logged in the finished event even if
     * later statuses clear currentErrorCode.
     */
    public String firstErrorCode = null;
    /**
     * Set at the start of finish. After that showDialogIfActive, the preview error handler and
     * onResume's receiver registration all do nothing.
     */
    public boolean finishing = false;

    static {
        ZERO_CODE = 0;
    }

    /**
     * These static entry points all end the screen through callSuperFinish, which calls
     * BaseActivity.finish directly. They skip this class's finish override, so no service
     * teardown, temporary file deletion or result recording happens.
     */
    public static void finishOnDialogClick(IJPrintingActivity activity, DialogInterface dialog, int which) {
        activity.callSuperFinish();
    }

    public static void finishActivity(IJPrintingActivity activity) {
        activity.callSuperFinish();
    }

    public static void closeActivity(IJPrintingActivity activity) {
        activity.callSuperFinish();
    }

    public static void endActivity(IJPrintingActivity activity) {
        activity.callSuperFinish();
    }

    /**
     * Settings for IjCsPrinterExtension printers, chosen by printMode (0 for image, otherwise
     * document). A null printer throws IllegalArgumentException, and any other printer type fails
     * the cast with ClassCastException, so callers check the type first.
     */
    public final PrintSettings getImgOrDocPrintSettings() {
        PrinterDevice device = printer;
        if (device == null) {
            throw new IllegalArgumentException("mPrinter cannot be null");
        }
        boolean isImage = printMode == 0;
        EidPrinter eidPrinter = (IjCsPrinterExtension) device;
        return isImage ? eidPrinter.getImgPrintSettings() : eidPrinter.getDocPrintSettings();
    }

    /**
     * Largeformat counterpart of getImgOrDocPrintSettings. It reads the public image or document
     * fields directly, and it likewise throws for a null printer or a printer of another type.
     */
    public final PrinterRequest getGenericPrintSettings() {
        PrinterDevice device = printer;
        if (device == null) {
            throw new IllegalArgumentException("mPrinter cannot be null");
        }
        boolean isImage = printMode == 0;
        CanonPrinter canonPrinter = (CanonPrinter) device;
        return isImage ? canonPrinter.imgSettings : canonPrinter.docSettings;
    }

    /**
     * Reports no change only when the status matches and both codes are equal, with two nulls
     * counting as equal. Example: same status 3 but the code going from "A" to null returns true,
     * because the second check finds a stored code that differs from the incoming one.
     */
    public final boolean isStatusChanged(int status, String supportCode) {
        if (status == currentStatus && (supportCode == null || supportCode.equals(currentErrorCode))) {
            String errorCode = currentErrorCode;
            if (errorCode == null || errorCode.equals(supportCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the screen for the current orientation while keeping what was shown. It first reads
     * the texts and visibilities of the old views, defaulting to "" and GONE (8) when no views
     * exist yet, then inflates the layout, finds the views again and restores those values.
     */
    public final void refreshLayout() {
        CharSequence errorTextValue = "";
        CharSequence stateText = printingStateText != null ? printingStateText.getText() : "";
        int infoVisibility = printingInfoLayout != null ? printingInfoLayout.getVisibility() : 8;
        CharSequence paperSizeValue = paperSizeText != null ? paperSizeText.getText() : "";
        CharSequence paperTypeValue = paperTypeText != null ? paperTypeText.getText() : "";
        CharSequence countText = printingCountText != null ? printingCountText.getText() : "";
        int countVisibility = printingCountText != null ? printingCountText.getVisibility() : 8;
        if (errorText != null) {
            errorTextValue = errorText.getText();
        }
        int errorVisibility = errorText != null ? errorText.getVisibility() : 8;
        int supportCodeVisibility = supportCodeButton != null ? supportCodeButton.getVisibility() : 8;
        boolean supportCodeEnabled = supportCodeButton != null && supportCodeButton.isEnabled();
        // 2 is Configuration.ORIENTATION_LANDSCAPE; every other value uses the portrait layout.
        if (getResources().getConfiguration().orientation == 2) {
            setContentView(R.layout.activity_printing_landscape);
        } else {
            setContentView(R.layout.activity_printing_portrait);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n3_1_print);
        setSupportActionBar(toolbar);
        this.printingStateText = (TextView) findViewById(R.id.id_printing_printing_state);
        this.printingStateText.setText(stateText);
        this.printingInfoLayout = (LinearLayout) findViewById(R.id.printing_info);
        this.printingInfoLayout.setVisibility(infoVisibility);
        this.paperSizeText = (TextView) findViewById(R.id.id_printing_selected_paper_size);
        this.paperSizeText.setText(paperSizeValue);
        this.paperTypeText = (TextView) findViewById(R.id.id_printing_selected_paper_type);
        // Largeformat printers hide the paper type row (GONE) and relabel the paper size row as
        // output size, so the restored paper type text is not shown for them.
        if (this.printer instanceof CanonPrinter) {
            findViewById(R.id.id_printing_paper_type).setVisibility(8);
            this.paperTypeText.setVisibility(8);
        } else {
            this.paperTypeText.setText(paperTypeValue);
        }
        if (this.printer instanceof CanonPrinter) {
            ((TextView) findViewById(R.id.id_printing_paper_size)).setText(R.string.n7_29_output_size);
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.imgArea);
        this.imageFrame = findViewById(R.id.image_frame);
        this.previewImage = (ImageView) findViewById(R.id.id_printing_preview);
        this.previewFailureImage = (ImageView) findViewById(R.id.imagePreview_failureloading);
        this.previewLoadingBar = (ProgressBar) findViewById(R.id.img_onload);
        // Document mode keeps the preview area INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (this.printMode != 0) {
            frameLayout.setVisibility(4);
        }
        this.previewImage.setAdjustViewBounds(true);
        this.progressBar = (ProgressIndicator) findViewById(R.id.id_printing_progress_bar);
        this.progressBar.setMax(10000);
        this.printingCountText = (TextView) findViewById(R.id.id_printing_printing_count);
        this.printingCountText.setVisibility(countVisibility);
        this.printingCountText.setText(countText);
        this.errorText = (TextView) findViewById(R.id.textError);
        this.errorText.setVisibility(errorVisibility);
        this.errorText.setText(errorTextValue);
        this.supportCodeButton = (TextView) findViewById(R.id.btn_support_code);
        this.supportCodeButton.setVisibility(supportCodeVisibility);
        this.supportCodeButton.setEnabled(supportCodeEnabled);
        this.cancelButton = (TextView) findViewById(R.id.btn_cancel);
        // The listener is rebuilt with every layout. It dereferences printService, so it relies on
        // the layout being built only from onServiceConnected or later.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so that repeated taps cannot send several cancel requests.
                IJPrintingActivity.this.cancelButton.setEnabled(false);
                PrintService service = IJPrintingActivity.this.printService;
                // The flag is set before cancelling so the service can tell a user cancel from a
                // failure. When the job reports status 7, or no job exists yet, status 12 is also
                // pushed, which is the status updateStatus handles by marking the job cancelled
                // and finishing.
                service.cancelRequested = true;
                PrintJob printJob = service.printJob;
                if (printJob != null) {
                    if (printJob.getStatus() == 7) {
                        service.changeStatus(12);
                    }
                    service.printJob.cancel();
                } else {
                    service.changeStatus(12);
                }
            }
        });
        // Spaces become %20 because the model name is placed in the support page query string.
        if (this.printer.getModelName() != null) {
            this.modelName = this.printer.getModelName().replace(" ", "%20");
        }
        this.pdrId = this.printer.getPdrID();
        // The total includes the blank padding entry and every copy. Example: three items,
        // two-sided, two copies gives 8, which updatePageCountText halves to 4 for display.
        this.totalPages = this.copiedUris.size();
        // A finished job's one-time work is not run again.
        updateStatus(this.currentStatus, this.currentErrorCode, this.currentStatus != 4);
    }

    /**
     * Fills the result intent before the activity closes. When isNotFinishWhenPrint is true, or
     * the service is not bound, it only calls setResult. Otherwise it logs analytics when
     * something was printed, then adds the success page indices and sheet totals to the intent.
     */
    public final void finishWithResult(int resultCode, @NonNull Intent intent, boolean isNotFinishWhenPrint) {
        if (isNotFinishWhenPrint) {
            setResult(resultCode, intent);
            return;
        }
        // Every other path reads counters and white-page indices from the bound service; without
        // a binding only the result is set.
        if (this.printService == null || !this.serviceBound) {
            setResult(resultCode, intent);
            return;
        }
        // Starts from the sheet count and the page count. For IjCsPrinterExtension printers the
        // page count becomes the reported print count, and successCount holds the sheets.
        int printCount = this.printedSheets;
        int pageCount = this.printedPages;
        int successCount;
        if (this.printer instanceof IjCsPrinterExtension) {
            int duplex = getImgOrDocPrintSettings().duplex;
            // With two-sided settings each sheet carries two sides, so the sheet count doubles. An
            // odd item count means copiedUris holds one blank entry per copy, and those are
            // removed from the page count. Example: 3 items, 2 copies: 8 pages minus ceil(8 / 4) =
            // 2 gives 6.
            if (duplex != 1 && duplex != 65535) {
                printCount *= 2;
                if (this.printItems.size() % 2 == 1) {
                    pageCount -= (int) Math.ceil((double) pageCount / (this.printItems.size() + 1));
                }
            }
            successCount = printCount;
            printCount = pageCount;
        } else {
            successCount = printCount;
        }
        // Analytics are sent only when at least one page or sheet was reported. The success
        // bookkeeping below runs either way.
        if (printCount > 0) {
            if (this.printer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("print_count", printCount);
                bundle.putInt("copy_count", this.copyCount);
                bundle.putString("connection_type", ConnectionTypeHelper.connectionTypeName(this.printer));
                bundle.putString("printer_name", this.printer.getModelName());
                // A capture launch is reported as "capture" even in document mode; otherwise
                // printMode decides between photo and document.
                if (this.fromCapture) {
                    bundle.putString("file_type", "capture");
                } else if (this.printMode == 0) {
                    bundle.putString("file_type", "photo");
                } else {
                    bundle.putString("file_type", "document");
                }
                PrinterDevice device = this.printer;
                String binName = null;
                if (device instanceof IjCsPrinterExtension) {
                    IjCsPrinterExtension extension = (IjCsPrinterExtension) device;
                    if (this.printMode == 0) {
                        bundle.putString("media_type", ConnectionTypeHelper.mediaTypeName(extension.getImgPrintMedia()));
                        bundle.putString("media_size", ConnectionTypeHelper.paperSizeName(extension.getImgPrintPaperSize()));
                        bundle.putString("color_mode", ConnectionTypeHelper.colorModeName(extension.getImgPrintColor()));
                        bundle.putString("duplex", ConnectionTypeHelper.duplexName(extension.getImgPrintDuplex()));
                        bundle.putString("border", ConnectionTypeHelper.borderName(extension.getImgPrintBorder()));
                        String extensionAmount;
                        // Borderless extension values 1 to 4 map to names; any other value is
                        // stored as a null string.
                        switch (extension.getImgBorderlessextension()) {
                            case 1:
                                extensionAmount = "minimum";
                                break;
                            case 2:
                                extensionAmount = "small";
                                break;
                            case 3:
                                extensionAmount = "medium";
                                break;
                            case 4:
                                extensionAmount = "large";
                                break;
                            default:
                                extensionAmount = null;
                                break;
                        }
                        bundle.putString("extension_amount", extensionAmount);
                        if (extension.getImgImagecorrection() == 2) {
                            bundle.putString("auto_photo_fix", "on");
                        } else {
                            bundle.putString("auto_photo_fix", "off");
                        }
                        if (extension.getImgSharpness() == 2) {
                            bundle.putString("sharpness", "on");
                        } else {
                            bundle.putString("sharpness", "off");
                        }
                    } else {
                        bundle.putString("media_type", ConnectionTypeHelper.mediaTypeName(extension.getDocPrintMedia()));
                        bundle.putString("media_size", ConnectionTypeHelper.paperSizeName(extension.getDocPrintPaperSize()));
                        // A document scaling value of 1 or 2 is reported as same_size "on"; every
                        // other value as "off".
                        if (extension.getDocPrintscaling() != 2 && extension.getDocPrintscaling() != 1) {
                            bundle.putString("same_size", "off");
                        } else {
                            bundle.putString("same_size", "on");
                        }
                        bundle.putString("color_mode", ConnectionTypeHelper.colorModeName(extension.getDocPrintColor()));
                        bundle.putString("duplex", ConnectionTypeHelper.duplexName(extension.getDocPrintDuplex()));
                        bundle.putString("border", ConnectionTypeHelper.borderName(extension.getDocPrintBorder()));
                    }
                }
                // Largeformat printers overwrite the media size with their own paper size. 61438,
                // the value counted as RollFitPrint when the job starts, is logged as "RollFit"
                // instead of being looked up.
                if (this.printer instanceof CanonPrinter) {
                    PrinterRequest genericPrintSettings = getGenericPrintSettings();
                    int paperSize = genericPrintSettings.paperSize;
                    if (paperSize == 61438) {
                        bundle.putString("media_size", "RollFit");
                    } else {
                        bundle.putString("media_size", ConnectionTypeHelper.paperSizeName(paperSize));
                    }
                    bundle.putString("border", ConnectionTypeHelper.borderName(genericPrintSettings.border));
                    bundle.putString("color_mode", ConnectionTypeHelper.colorModeName(genericPrintSettings.colorMode));
                    // Input bin 1 is "auto", 37 "cut", 39 "roll1" and 40 "roll2"; any other bin is
                    // stored as a null string.
                    int inputBin = genericPrintSettings.inputBin;
                    if (inputBin != 1) {
                        if (inputBin != 37) {
                            if (inputBin != 39) {
                                if (inputBin == 40) {
                                    binName = "roll2";
                                }
                            } else {
                                binName = "roll1";
                            }
                        } else {
                            binName = "cut";
                        }
                    } else {
                        binName = "auto";
                    }
                    bundle.putString("bin", binName);
                }
                if (this.autoSettingOn) {
                    bundle.putString("auto_setting", "on");
                } else {
                    bundle.putString("auto_setting", "off");
                }
                if (this.fromShare) {
                    bundle.putString("launch_mode", "share");
                } else {
                    bundle.putString("launch_mode", "app");
                }
                bundle.putString("from", BaseActivity.SOURCE_NAME);
                // Each printer type has its own event name. A printer of neither type builds the
                // bundle but logs nothing.
                PrinterDevice eventPrinter = this.printer;
                if (eventPrinter instanceof IjCsPrinterExtension) {
                    AnalyticsTracker.logEvent("ij_cs_print", bundle);
                } else if (eventPrinter instanceof CanonPrinter) {
                    AnalyticsTracker.logEvent("ij_lf_print", bundle);
                }
            }
            Intent launchIntent = getIntent();
            // A missing or foreign parcelable falls back to default MiscParams, in which case no
            // cloud event is sent.
            Parcelable parcelableExtra = launchIntent.getParcelableExtra("params.MISC");
            MiscParams miscParams;
            if (parcelableExtra instanceof MiscParams) {
                miscParams = (MiscParams) parcelableExtra;
            } else {
                miscParams = new MiscParams();
            }
            if (miscParams.isCloud) {
                String cloudServiceName = miscParams.cloudServiceName;
                Bundle cloudBundle = new Bundle();
                if (this.printMode == 0) {
                    cloudBundle.putString("file_type", "photo");
                } else {
                    cloudBundle.putString("file_type", "document");
                }
                cloudBundle.putString("printer_name", this.printer.getModelName());
                cloudBundle.putString("cloud_service", cloudServiceName);
                // One cloud_print event per counted page. Example: a print count of 5 logs five
                // identical events.
                for (int j = 0; j < printCount; j++) {
                    AnalyticsTracker.logEvent("cloud_print", cloudBundle);
                }
            }
        }
        // Removes the entries that copying added. copiedUris.size() / copyCount is the length of
        // one copy, so for 8 entries and 2 copies, 4 are subtracted. Example: 6 successful sides
        // leave 2.
        int newSuccessCount = successCount - (this.copiedUris.size() - this.copiedUris.size() / this.copyCount);
        if (newSuccessCount <= 0) {
            setResult(resultCode, intent);
            return;
        }
        // Clamped to the item count, so repeated copies cannot report more distinct successes than
        // there are items.
        int successPages = newSuccessCount > this.printItems.size() ? this.printItems.size() : newSuccessCount;
        ArrayList<Integer> successIndices = new ArrayList<>();
        List<Integer> whitePages = this.printService.whitePageIndices;
        // selectedUris lists printItems from last to first, so the first N successes map to the
        // last N indices. Example: 5 items and 2 successes give indices 3 and 4, minus any index
        // the service reported as a white page.
        for (int index = this.printItems.size() - successPages; index < this.printItems.size(); index++) {
            if (!whitePages.contains(index)) {
                successIndices.add(Integer.valueOf(index));
            }
        }
        intent.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successIndices);
        // The sheet count is sent unchanged, while the success page list above was corrected for
        // copies, blanks and white pages.
        intent.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", this.printedSheets);
        // The navigation and fromApricot counters are incremented by the whole sheet count in one
        // step and committed at once.
        if (this.navigatedFromPhotoApp) {
            AnalyticsEvent tracker = AnalyticsEvent.getInstance();
            tracker.increment("PhotoPrintByNavigation", AnalyticsEvent.getPrinterKey(this.printer), this.printedSheets);
            tracker.commit();
        }
        if (this.fromApricot) {
            AnalyticsEvent tracker = AnalyticsEvent.getInstance();
            tracker.increment("PrintedNumFromApricot", AnalyticsEvent.getPrinterKey(this.printer), this.printedSheets);
            tracker.commit();
        }
        intent.putExtra("parms.PRINT_SUCCESS_NUM", this.printedSheets);
        setResult(resultCode, intent);
    }

    /**
     * Once finish has started no dialog is shown, so late status broadcasts or loader errors
     * cannot open a dialog on a closing activity.
     */
    public final void showDialogIfActive(int id) {
        if (this.finishing) {
            return;
        }
        showDialog(id);
    }

    /**
     * Called when the service reports the printer's address as resolved, either by broadcast or on
     * resume. It records the connected apparatus and stores the printer through the auto-setting
     * holder when auto setting is on, otherwise through the normal holder.
     */
    public final void connectPrinter() {
        if (!this.apparatusRegistered) {
            this.apparatusRegistered = true;
            this.printer.updateConnectedApparatusName(this);
            PrinterDevice device = this.printer;
            if (device instanceof IjCsPrinterExtension) {
                if (this.autoSettingOn) {
                    this.callbackHolder.autoSettingHolder.updatePrinter(device);
                } else {
                    this.callbackHolder.updatePrinter(device);
                }
            } else if (device instanceof CanonPrinter) {
                this.callbackHolder.updatePrinter(device);
            } else {
                int level = ErrorCodes.level;
            }
        }
    }

    /**
     * Main status handler. It stores the status and code, and when changed is true it picks a
     * message and runs that status's one-time work, some of which ends the activity. It then
     * updates the text views and the support-code button, and always advances progress and
     * refreshes the sheet-dependent views when the sheet count moved.
     */
    public final void updateStatus(int status, String supportCode, boolean changed) {
        this.currentStatus = status;
        this.currentErrorCode = supportCode;
        if (this.firstErrorCode == null && !TextUtils.isEmpty(supportCode)) {
            this.firstErrorCode = supportCode;
        }
        // Lazy fill for calls that arrive before refreshLayout has set the total.
        if (this.totalPages < 0) {
            this.totalPages = this.copiedUris.size();
        }
        // Broadcasts that arrive before onServiceConnected fills copiedUris return here, so
        // nothing is drawn until the job list exists.
        if (this.totalPages <= 0) {
            return;
        }
        // Only the end-of-job branch can clear this; it is logged as EasyPrint in the finished
        // event.
        boolean easyPrint = true;
        if (changed) {
            String printErrorEvent = "PrintError";
            int messageId = R.string.n17_4_msg_chk_printer;
            String noErrorCode = "";
            String mediaLabel;
            String sizeLabel;
            // The switch chooses messageId and the two labels used by the display section below.
            // Statuses 4, 11 and 12 return from inside it.
            switch (status) {
                case 3:
                    mediaLabel = "";
                    try {
                        // Labels follow printMode. A lookup failure leaves the labels that were
                        // already found and blanks the rest instead of stopping the update.
                        mediaLabel = ScanSettingLabels.getLabel(this, 1, this.printMode == 0 ? this.printer.getImgPrintMedia() : this.printer.getDocPrintMedia());
                        PrinterDevice device = this.printer;
                        if (device instanceof IjCsPrinterExtension) {
                            sizeLabel = ScanSettingLabels.getLabel(this, 0, this.printMode == 0 ? device.getImgPrintPaperSize() : device.getDocPrintPaperSize());
                        } else if (device instanceof CanonPrinter) {
                            sizeLabel = PrinterStatusChecker.getPaperSizeLabel(this, 0, this.printMode == 0 ? device.getImgPrintPaperSize() : device.getDocPrintPaperSize(),
                                    this.printMode == 0);
                        } else {
                            sizeLabel = "";
                        }
                    } catch (Exception e) {
                        sizeLabel = "";
                    }
                    // Reaching status 3 clears the error flag, so an error that has since
                    // recovered is not saved as a failed job.
                    this.printFinishedWithError = false;
                    messageId = R.string.n18_1_msg_preparing;
                    break;
                // End-of-job branch: fills the progress bar, stops the progress timer, resets
                // copies to 1 on both the live and the reloaded printer and stores them, then logs
                // the finished event. Largeformat printers close at once with RESULT_OK, and
                // others show dialog 4.
                case 4:
                    {
                        if (this.progressBar != null) {
                            this.progressBar.setProgress(10000);
                        }
                        this.progressValue = 10000;
                        Timer timer = this.progressTimer;
                        if (timer != null) {
                            timer.cancel();
                            this.progressTimer.purge();
                        }
                        PrinterIdUtil.getInstance().onPrintFinished(this.printer);
                        // Printer info is reloaded from storage, so the stored settings get the
                        // copy reset even when auto setting used a different printer object.
                        this.copyPrinter = (PrinterDevice) new PrinterInfoLoader(this).load();
                        if (this.printMode == 0) {
                            this.printer.setImgPrintCopies(1);
                            this.copyPrinter.setImgPrintCopies(1);
                        } else {
                            this.printer.setDocPrintCopies(1);
                            this.copyPrinter.setDocPrintCopies(1);
                        }
                        PrinterDevice device = this.printer;
                        if (device instanceof IjCsPrinterExtension) {
                            if (this.autoSettingOn) {
                                this.callbackHolder.autoSettingHolder.updatePrinter(device);
                                this.callbackHolder.updatePrinter(this.copyPrinter);
                            } else {
                                this.callbackHolder.updatePrinter(device);
                            }
                        } else if (device instanceof CanonPrinter) {
                            this.callbackHolder.updatePrinter(device);
                        }
                        String mode = this.printMode == 0 ? "Photo" : "Document";
                        Object settings;
                        // easyPrint stays true only for easy-registration IjCsPrinterExtension
                        // printers whose connection type is neither 0 nor 1, or whose AP mode
                        // setting is 2, or whose Wi-Fi AP changed on handover. Every other printer
                        // logs false.
                        if (this.printer instanceof IjCsPrinterExtension) {
                            if (((IjCsPrinterExtension) this.printer).isEasyRegistration()) {
                                PrinterDevice ijPrinter = this.printer;
                                if (!((ijPrinter.getConnectionType() != 0 && ijPrinter.getConnectionType() != 1)
                                        || ijPrinter.getSettingByApMode() == 2 || ijPrinter.isWifiApChangedOnHandover())) {
                                    easyPrint = false;
                                }
                            } else {
                                easyPrint = false;
                            }
                            settings = getImgOrDocPrintSettings();
                        } else {
                            settings = getGenericPrintSettings();
                            easyPrint = false;
                        }
                        EventParameters eventParameters = new EventParameters();
                        String errorCode = this.firstErrorCode;
                        int copies = this.copyCount;
                        // Copies and paper size come from the active settings object. Largeformat
                        // printers log a fixed media type value instead of reading one.
                        if (settings instanceof PrintSettings) {
                            PrintSettings printSettings = (PrintSettings) settings;
                            ((HashMap) eventParameters.values).put("Copies", copies);
                            ((HashMap) eventParameters.values).put("PaperSize", printSettings.paperSize);
                            ((HashMap) eventParameters.values).put("MediaType", printSettings.mediaType);
                        } else if (settings instanceof PrinterRequest) {
                            PrinterRequest request = (PrinterRequest) settings;
                            ((HashMap) eventParameters.values).put("Copies", copies);
                            ((HashMap) eventParameters.values).put("PaperSize", request.paperSize);
                            ((HashMap) eventParameters.values).put("MediaType", 27);
                        }
                        ((HashMap) eventParameters.values).put("Mode", mode);
                        ((HashMap) eventParameters.values).put("EasyPrint", easyPrint);
                        // An empty code is logged when the job never reported a support code.
                        String loggedErrorCode = errorCode != null ? errorCode : noErrorCode;
                        ((HashMap) eventParameters.values).put("ErrorCode", loggedErrorCode);
                        // Share launches skip the finished event.
                        if (!this.fromShare) {
                            this.eventLogger.log(db.AnalyticsEvent.PRINTING_FINISHED, eventParameters);
                        }
                        // Returns without running the display and progress code below; the
                        // activity either finishes here or waits for the OK on dialog 4.
                        if (this.printer instanceof CanonPrinter) {
                            finishWithResult(-1, new Intent(), false);
                            finish();
                        } else {
                            showDialogIfActive(4);
                        }
                        return;
                    }
                case 5:
                    // Status 5 shows the communication message; its labels stay empty.
                    messageId = R.string.n17_5_msg_cant_comm_print;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 6:
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 7:
                    mediaLabel = "";
                    try {
                        mediaLabel = ScanSettingLabels.getLabel(this, 1, this.printMode == 0 ? this.printer.getImgPrintMedia() : this.printer.getDocPrintMedia());
                        PrinterDevice device = this.printer;
                        if (device instanceof IjCsPrinterExtension) {
                            sizeLabel = ScanSettingLabels.getLabel(this, 0, this.printMode == 0 ? device.getImgPrintPaperSize() : device.getDocPrintPaperSize());
                        } else if (device instanceof CanonPrinter) {
                            sizeLabel = PrinterStatusChecker.getPaperSizeLabel(this, 0, this.printMode == 0 ? device.getImgPrintPaperSize() : device.getDocPrintPaperSize(),
                                    this.printMode == 0);
                        } else {
                            sizeLabel = "";
                        }
                    } catch (Exception e) {
                        sizeLabel = "";
                    }
                    messageId = R.string.n70_11_printersettings_mismatch_printing;
                    break;
                case 8:
                    // Status 8 stops showing progress, turns Cancel into Exit and marks the job as
                    // failed. Largeformat printers keep the generic check-printer message.
                    this.progressBar.setVisibility(false);
                    this.cancelButton.setText(R.string.n25_4_exit);
                    if (!(this.printer instanceof CanonPrinter)) {
                        messageId = R.string.n17_3_msg_jam;
                    }
                    this.printFinishedWithError = true;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 9:
                    // Largeformat printers show the generic check-printer message for status 9;
                    // others show the cover message.
                    if (this.printer instanceof CanonPrinter) {
                        mediaLabel = "";
                        sizeLabel = "";
                        break;
                    }
                    messageId = R.string.n17_2_msg_cover_open;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 10:
                case 14:
                    // Statuses 10 and 14 mark the job as failed and keep the default check-printer
                    // message.
                    this.printFinishedWithError = true;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 11:
                    {
                        // Status 11 ends the screen at once with RESULT_CANCELED and the
                        // NotCommunication extra, after one PrintError count.
                        this.printFinishedWithError = true;
                        if (!this.printErrorLogged) {
                            MovieAssistLogger.countEvent(this.printer, this.usageTracker, "PrintError", 1);
                            this.printErrorLogged = true;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("parms.NotCommunication", true);
                        finishWithResult(0, intent, false);
                        finish();
                        return;
                    }
                case 12:
                    // Status 12 is the user-cancel path. It counts PrintCancel, or PrintError if
                    // an error status was already seen, only when nothing was counted earlier,
                    // then closes with RESULT_CANCELED.
                    this.userCancelled = true;
                    this.printingStateText.setText(getString(R.string.n30_1_canceling));
                    if (!this.printErrorLogged) {
                        String eventName = !this.printFinishedWithError ? "PrintCancel" : printErrorEvent;
                        MovieAssistLogger.countEvent(this.printer, this.usageTracker, eventName, 1);
                        this.printErrorLogged = true;
                    }
                    finishWithResult(0, new Intent(), false);
                    finish();
                    return;
                case 13:
                    this.progressBar.setVisibility(false);
                    this.cancelButton.setText(R.string.n25_4_exit);
                    if (!(this.printer instanceof CanonPrinter)) {
                        messageId = R.string.n70_15_printersettings_notsupport;
                    }
                    this.printFinishedWithError = true;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 15:
                    messageId = R.string.n17_11_msg_app_error;
                    this.printFinishedWithError = true;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
                case 16:
                    {
                        // Status 16 marks failure and asks the user to change the output size and
                        // border settings; SettingChangeListener handles the OK button.
                        this.printFinishedWithError = true;
                        String message = String.format(getString(R.string.n70_17_printersettings_notsupport_change_setting),
                                getString(R.string.n7_29_output_size),
                                getString(R.string.n7_9_border));
                        new AlertDialogBuilder(this).setMessage(message)
                                .setPositiveButton(R.string.n7_18_ok, new SettingChangeListener(this))
                                .show();
                    }
                default:
                    messageId = R.string.n18_1_msg_preparing;
                    mediaLabel = "";
                    sizeLabel = "";
                    break;
            }
            // Statuses 1 and 2 show the preparing state with everything else hidden. Status 3
            // shows the count and the paper size and type. Status 7 fills the mismatch message
            // with the media and size labels. Status 16 leaves the views as they are. Every other
            // status shows messageId as an error and hides the count and paper info.
            if (status != 1 && status != 2) {
                if (status != 3) {
                    if (status != 7) {
                        if (status != 16) {
                            this.printingStateText.setText(R.string.n16_1_printing);
                            this.printingCountText.setVisibility(8);
                            this.errorText.setText(messageId);
                            this.errorText.setVisibility(0);
                            this.printingInfoLayout.setVisibility(8);
                        }
                    } else {
                        this.printingStateText.setText(R.string.n16_1_printing);
                        this.printingCountText.setVisibility(8);
                        this.errorText.setText(String.format(getString(R.string.n70_11_printersettings_mismatch_printing),
                                mediaLabel, sizeLabel));
                        this.errorText.setVisibility(0);
                        this.printingInfoLayout.setVisibility(8);
                    }
                } else {
                    this.printingStateText.setText(R.string.n16_1_printing);
                    this.printingCountText.setVisibility(0);
                    this.errorText.setVisibility(8);
                    this.printingInfoLayout.setVisibility(0);
                    this.paperSizeText.setText(sizeLabel);
                    this.paperTypeText.setText(mediaLabel);
                }
            } else {
                this.printingStateText.setText(R.string.n18_1_msg_preparing);
                this.printingCountText.setVisibility(8);
                this.errorText.setVisibility(8);
                this.printingInfoLayout.setVisibility(8);
            }
            String errorCode = this.currentErrorCode;
            // The support-code button is shown only when there is a code, a model name and a
            // pdrId, and only for non-largeformat printers. Otherwise it is disabled and
            // INVISIBLE, so the layout keeps its space.
            if (errorCode != null && !errorCode.equals("") && this.modelName != null) {
                String pdr = this.pdrId;
                if (pdr != null && !pdr.equals("") && !(this.printer instanceof CanonPrinter)) {
                    this.supportCodeButton.setEnabled(true);
                    this.supportCodeButton.setVisibility(0);
                    this.supportCodeButton.setText(String.format(getString(R.string.n17_17_error_code), this.currentErrorCode));
                    this.supportCodeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IJPrintingActivity activity = IJPrintingActivity.this;
                            // Builds the support page query from the OS version, the %20-encoded
                            // model name, pdrId and the current code, each read when tapped, and
                            // opens it with a VIEW intent. When no activity can handle it, dialog
                            // 12 reports that no browser could be opened.
                            Uri uri = Uri.parse(String.format("http://support.example/rd.cgi?FNC=PPS_ERR&CHA=PPS2&OSV=%s&DEV=%s&RES=%s&CNM_SEP=0&OSV=%s&DEV=%s&PDR=%s&ERR=%s",
                                    AppInfo.getOsVersion(), activity.modelName.replace(" ", "%20"), activity.pdrId,
                                    AppInfo.getOsVersion(), activity.modelName.replace(" ", "%20"), activity.pdrId,
                                    activity.currentErrorCode));
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            try {
                                activity.launchWithHelper(intent, new ActivityLaunchHelper(), "LaunchBrowser");
                            } catch (ActivityNotFoundException e) {
                                activity.showDialog(12);
                                int level = ErrorCodes.level;
                            }
                        }
                    });
                } else {
                    this.supportCodeButton.setEnabled(false);
                    this.supportCodeButton.setVisibility(4);
                }
            } else {
                this.supportCodeButton.setEnabled(false);
                this.supportCodeButton.setVisibility(4);
            }
        }
        // Runs on every call, including unchanged statuses, so each broadcast also advances the
        // progress bar.
        updateProgress(this.currentStatus, this.printedSheets);
        // This block runs once per new sheet count; lastSheetCount starting at -1 makes the first
        // call run it.
        if (this.printedSheets != this.lastSheetCount) {
            // Per-sheet counters are sent only when the consent state is 1 and at least one sheet
            // has printed.
            if (this.usageTracker.getConsentState() == 1 && 1 <= this.printedSheets) {
                PrinterDevice device = this.printer;
                IjCsPrinterExtension extension;
                if (device instanceof IjCsPrinterExtension) {
                    extension = (IjCsPrinterExtension) device;
                } else {
                    extension = null;
                }
                String printerKey = AnalyticsEvent.getPrinterKey(device);
                int mode = this.printMode;
                if (mode == 0) {
                    this.usageTracker.increment("PhotoPrint", printerKey, 1);
                    if (extension != null) {
                        if (extension.getImgImagecorrection() == 2) {
                            this.usageTracker.increment("ImageCorrectionON", printerKey, 1);
                        }
                        if (extension.getImgSharpness() == 2) {
                            this.usageTracker.increment("SharpnessON", printerKey, 1);
                        }
                        if (extension.getImgBorderlessextension() == 3) {
                            this.usageTracker.increment("BorderlessExtensionDefault", printerKey, 1);
                        }
                    }
                    if (this.fromShare) {
                        this.usageTracker.increment("ExtPhotoPrint", printerKey, 1);
                    }
                    String mediaEvent = AnalyticsEvent.getMediaTypeEventName(this.printer.getImgPrintMedia());
                    if (mediaEvent != null) {
                        this.usageTracker.increment(mediaEvent, printerKey, 1);
                    }
                    String paperSizeEvent = AnalyticsEvent.getPaperSizeEventName(this.printer.getImgPrintPaperSize());
                    if (paperSizeEvent != null) {
                        this.usageTracker.increment(paperSizeEvent, printerKey, 1);
                    }
                    List<ImageData> items = this.printItems;
                    // Maps the sheet count to an item counted from the end, wrapping every
                    // printItems.size() sheets. Example: 4 items and 1 printed sheet give index 2;
                    // 4 sheets give index 3 again.
                    ImageData imageData = items.get(items.size() - this.printedSheets % this.printItems.size() - 1);
                    if (imageData != null && imageData.trimmed) {
                        this.usageTracker.increment("PrintCountTrimingOn", printerKey, 1);
                    }
                } else if (mode == 1) {
                    this.usageTracker.increment("DocumentPrint", printerKey, 1);
                    if (extension != null && extension.getDocPrintscaling() == 2) {
                        this.usageTracker.increment("PrintScaling", printerKey, 1);
                    }
                    if (this.fromShare) {
                        this.usageTracker.increment("ExtDocumentPrint", printerKey, 1);
                    }
                    // Capture prints in document mode are also counted on ScreenTracker.
                    if (this.fromCapture) {
                        ScreenTracker.getInstance().increment("CapturePrint", printerKey, 1L);
                    }
                    String mediaEvent = AnalyticsEvent.getMediaTypeEventName(this.printer.getDocPrintMedia());
                    if (mediaEvent != null) {
                        this.usageTracker.increment(mediaEvent, printerKey, 1);
                    }
                    String paperSizeEvent = AnalyticsEvent.getPaperSizeEventName(this.printer.getDocPrintPaperSize());
                    if (paperSizeEvent != null) {
                        this.usageTracker.increment(paperSizeEvent, printerKey, 1);
                    }
                }
                this.usageTracker.commit();
            }
            // Stored before the preview update, which reads lastSheetCount to choose the sheet to
            // show.
            this.lastSheetCount = this.printedSheets;
            // A failure while drawing the preview or the count text is swallowed so that it cannot
            // interrupt status handling.
            try {
                updatePreviewImage();
                updatePageCountText();
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Safe entry for the preview loader callback, onResume and configuration changes. It draws
     * only after the views exist and the first sheet-dependent update has set lastSheetCount and
     * totalPages.
     */
    public void refreshPreview() {
        if (this.previewImage != null && this.previewLoadingBar != null && this.previewFailureImage != null && this.lastSheetCount >= 0 && this.totalPages >= 0) {
            updatePreviewImage();
            updatePageCountText();
        }
    }

    /**
     * Shows "current / total" as sheets. With two-sided IjCsPrinterExtension settings the total is
     * halved and rounded up. Example: totalPages 5 gives 3 sheets; lastSheetCount 3 gives min(4,
     * 3) = 3, shown as 3 of 3.
     */
    public final void updatePageCountText() {
        PrinterDevice device = this.printer;
        if (device == null) {
            int level = ErrorCodes.level;
            this.printingCountText.setText("error");
            return;
        }
        int convertedTotal = this.totalPages;
        if (device instanceof IjCsPrinterExtension) {
            PrintSettings eidPrintSettings = getImgOrDocPrintSettings();
            if (eidPrintSettings == null) {
                int level = ErrorCodes.level;
                this.printingCountText.setText("error");
                return;
            }
            int duplex = eidPrintSettings.duplex;
            if (duplex != 1 && duplex != 65535) {
                convertedTotal = (int) Math.ceil(convertedTotal / 2.0);
            }
        }
        int current = Math.min(this.lastSheetCount + 1, convertedTotal);
        String text = String.format(getString(R.string.n7_22_print_img_total),
                Integer.valueOf(current), Integer.valueOf(convertedTotal));
        this.printingCountText.setText(text);
    }

    /**
     * Shows the item for the sheet now printing, only in image mode, for non-largeformat printers
     * and once the URI lists are filled. When lastSheetCount equals the list size the job is past
     * its last entry, so the last entry is shown instead.
     */
    public final void updatePreviewImage() {
        if (this.printMode == 0 && this.copiedUris.size() != 0 && this.reversedUris.size() != 0 && this.lastSheetCount <= this.copiedUris.size() && !(this.printer instanceof CanonPrinter)) {
            int sheet = this.lastSheetCount;
            int size = this.copiedUris.size();
            boolean isReady = true;
            int index = sheet == size ? this.copiedUris.size() - 1 : this.lastSheetCount;
            int level = ErrorCodes.level;
            Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            int width = defaultDisplay.getWidth();
            int height = defaultDisplay.getHeight();
            // The shorter display side is used for both dimensions of the requested bitmap.
            if (width <= height) {
                height = width;
            }
            Bitmap bitmap = null;
            if (this.previewLoader != null) {
                // reversedUris is in printItems order, so the loader index for a copiedUris entry
                // is found by looking up its URI there.
                int imageIndex = this.reversedUris.indexOf(this.copiedUris.get(index));
                bitmap = this.previewLoader.getBitmap(imageIndex);
                if (bitmap == null) {
                    // A missing bitmap starts an asynchronous load. The loader's handler later
                    // sends message 1, which calls refreshPreview to draw the result.
                    this.previewLoader.requestLoad(imageIndex, height, height, 0, false);
                }
                isReady = this.previewLoader.isLoadSucceeded(imageIndex);
            }
            // There are three display states: a spinner while no bitmap exists, the failure image
            // when the loader reports failure, and otherwise the frame and image.
            if (bitmap == null) {
                this.imageFrame.setVisibility(4);
                this.previewImage.setVisibility(4);
                this.previewLoadingBar.setVisibility(0);
                this.previewFailureImage.setVisibility(4);
            } else if (!isReady) {
                this.previewFailureImage.setVisibility(0);
                this.previewLoadingBar.setVisibility(4);
                this.imageFrame.setVisibility(4);
                this.previewImage.setVisibility(4);
            } else {
                this.imageFrame.setVisibility(0);
                this.previewImage.setVisibility(0);
                this.previewLoadingBar.setVisibility(4);
                this.previewFailureImage.setVisibility(4);
            }
            // Set even when null, so a stale image from an earlier sheet is cleared while the next
            // one loads.
            this.previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Estimates progress on the 0 to 10000 scale, and is called both by status updates and every
     * two seconds by the timer. Statuses other than 1, 2 and 3 only redraw the stored value.
     */
    public final void updateProgress(int status, int sheets) {
        if (status != 2 && status != 1 && status != 3) {
            this.progressBar.setProgress(this.progressValue);
            return;
        }
        if (status == 2) {
            // Status 2 creeps forward 400 per call and stops growing after the value passes 1000,
            // so it can reach at most 1400.
            if (this.progressValue <= 1000) {
                this.progressValue += 400;
            }
        } else {
            int total = this.totalPages;
            // A single page jumps to 1000, then creeps 400 per call up to at most 7400, leaving
            // room for the end of the job.
            if (total == 1) {
                if (this.progressValue < 1000) {
                    this.progressValue = 1000;
                } else if (this.progressValue <= 7000) {
                    this.progressValue += 400;
                }
            } else if (total < 10) {
                if (this.progressValue < 1000) {
                    this.progressValue = 1000;
                } else {
                    // Fewer than 10 pages split 9000 into equal bands. Example: 4 pages give a
                    // step of 2250. After 1 sheet the value is raised to at least 3250, then grows
                    // 200 per call until it passes 5500, the end of that band.
                    int step = 9000 / total;
                    int sheetStart = step * sheets + 1000;
                    if (this.progressValue <= (sheets + 1) * step + 1000) {
                        if (this.progressValue < sheetStart) {
                            this.progressValue = sheetStart;
                        } else {
                            this.progressValue += 200;
                        }
                    }
                }
            } else {
                // Ten or more pages jump straight to the band end, with a step of at least 1.
                // Example: 20 pages after 3 sheets: 4 * 450 + 1000 = 2800.
                int step = 9000 / total;
                this.progressValue = (sheets + 1) * (step < 1 ? 1 : step) + 1000;
            }
        }
        // Capped so that a full bar appears only when the end-of-job branch sets 10000.
        if (this.progressValue >= 10000) {
            this.progressValue = 9999;
        }
        this.progressBar.setProgress(this.progressValue);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        // Key code 4 is KEYCODE_BACK. It is consumed so the screen cannot be left with the back
        // key; the cancel button is the way out.
        if (keyEvent.getKeyCode() == 4) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void finish() {
        // Set first so that dialogs and receiver registration stop before teardown begins.
        this.finishing = true;
        if (this.serviceBound) {
            // Stops the service as well as unbinding it, while onDestroy only unbinds.
            this.printService.stopSelf();
            unbindService(this.printServiceConnection);
            this.serviceBound = false;
        }
        if (this.wifiServiceStarted) {
            CopyCounter.release();
            this.wifiServiceStarted = false;
        }
        // Deletes each item's temporary copy if it still exists. Items without a temporary URI are
        // skipped, and a failed delete does not stop the rest.
        if (this.printItems != null) {
            ContentResolver contentResolver = getContentResolver();
            for (ImageData item : this.printItems) {
                Uri tempUri = item.tempUri;
                if (tempUri == null) {
                    int level = ErrorCodes.level;
                    continue;
                }
                if (DocumentUtil.exists(contentResolver, tempUri)) {
                    try {
                        DocumentUtil.delete(tempUri, getContentResolver());
                    } catch (Exception e) {
                        e.toString();
                        int level = ErrorCodes.level;
                    }
                }
            }
        }
        // Stores the last connection kind: 3 for connection type 2, 2 when on the same access
        // point, otherwise 1.
        if (this.printer != null) {
            if (this.printer.getConnectionType() == 2) {
                this.usageTracker.setValue("LatestPrintConType", 3);
            } else if (this.printer.isSameAsConnectedAP(this)) {
                this.usageTracker.setValue("LatestPrintConType", 2);
            } else {
                this.usageTracker.setValue("LatestPrintConType", 1);
            }
        }
        this.usageTracker.commit();
        if (this.wifiServiceStarted) {
            CopyCounter.release();
            this.wifiServiceStarted = false;
        }
        // The saved outcome combines the error and cancel flags set by statuses and dialogs.
        PrintResult printResult = new PrintResult(this.printFinishedWithError, this.userCancelled);
        if (this.printer instanceof IjCsPrinterExtension) {
            try {
                // Only IjCsPrinterExtension jobs are saved through jobRecorder. If saving throws,
                // the base finish is called directly and the view model is not told.
                this.jobRecorder.save(printResult);
            } catch (Exception e) {
                super.finish();
                return;
            }
        }
        // Hands the outcome to the view model, whose finishEvent and errorEvent are observed by
        // FinishObserver and ErrorObserver from onCreate.
        this.printViewModel.recordResult(printResult, this.printer);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 1 is PixelFormat.RGBA_8888, a 32-bit window format.
        getWindow().setFormat(1);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Without a layout (setup stopped early) there is nothing to rebuild.
        if (findViewById(R.id.toolbar) == null) {
            return;
        }
        // The preview is redrawn after the views have been recreated, because the new ImageView
        // starts empty.
        refreshLayout();
        refreshPreview();
    }

    /**
     * Setup order matters here. Loggers, view models and observers come first, then the intent
     * parameters, then the printer. The capture print area, the URI readability check and the job
     * lists follow, and the service is started last. Each failure shows a dialog and returns
     * early, leaving selectedUris empty so that onResume skips the live updates.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.wifiServiceStarted = false;
        getContentResolver();
        this.usageTracker = AnalyticsEvent.getInstance();
        this.printErrorLogged = false;
        // The PRINTING_STARTED event opens the entry that the end-of-job branch of updateStatus
        // later completes with PRINTING_FINISHED.
        this.eventLogger = new EventLoggerBuilder(getApplication()).build();
        this.eventLogger.start(db.AnalyticsEvent.PRINTING_STARTED);
        this.jobRecorder = new JobRecorderBuilder(getApplication()).build();
        this.viewModel = new ViewModelProvider(this).get(PrintingViewModel.class);
        this.printViewModel = new ViewModelProvider(this, new PrintViewModel.Factory(this.jobRecorder)).get(PrintViewModel.class);
        this.viewModel.statusEvent.observe(this, new StatusObserver(this));
        this.viewModel.progressEvent.observe(this, new ProgressObserver(this));
        this.viewModel.countEvent.observe(this, new CountObserver(this));
        this.printViewModel.errorEvent.observe(this, new ErrorObserver(this));
        this.printViewModel.finishEvent.observe(this, new FinishObserver(this));
        // This default is overwritten from MiscParams a few lines below.
        this.printMode = this.defaultPrintMode;
        Intent intent = getIntent();
        Parcelable parcelableExtra = intent.getParcelableExtra("params.MISC");
        MiscParams miscParams;
        if (parcelableExtra instanceof MiscParams) {
            miscParams = (MiscParams) parcelableExtra;
        } else {
            miscParams = new MiscParams();
        }
        Parcelable parcelableExtra2 = intent.getParcelableExtra("params.PRINT");
        PrintParams printParams;
        if (parcelableExtra2 instanceof PrintParams) {
            printParams = (PrintParams) parcelableExtra2;
        } else {
            printParams = new PrintParams();
        }
        this.printMode = miscParams.printMode;
        this.printItems = printParams.imageList;
        if (this.printItems == null) {
            // A PrintParams without an item list is treated as a programming error rather than an
            // empty job.
            throw new IllegalStateException();
        }
        this.printJobTitle = printParams.jobTitle;
        this.extraPrintParam = printParams.extraParam;
        this.documentUri = printParams.documentUri;
        this.firstPage = printParams.firstPage;
        this.lastPage = printParams.lastPage;
        this.fromCapture = miscParams.isCapture;
        this.navigatedFromPhotoApp = miscParams.isNavigation;
        this.fromApricot = miscParams.isApricot;
        this.extraFlag = miscParams.extraFlag;
        this.autoSettingOn = this.defaultAutoSetting;
        // With auto setting on, the printer comes from PrinterManager; otherwise it is the stored
        // printer info.
        PrinterManager printerManager = new PrinterManager(this, 0);
        boolean autoSetting = this.autoSettingOn;
        if (autoSetting) {
            this.printer = printerManager.loadAutoSettingPrinter(autoSetting);
        } else {
            this.printer = (PrinterDevice) new PrinterInfoLoader(this).load();
        }
        if (this.printer == null) {
            showDialogIfActive(11);
            return;
        }
        // Capture prints get a computed print area. Margins come from the printer's size details
        // for this paper (two-sided or border margins) when all four are non-zero. Otherwise
        // defaults are used: small for sizeValue 1 or 2, large for 3 or 4, and any other sizeValue
        // throws.
        if (this.fromCapture) {
            int captureSize = miscParams.captureSize;
            boolean duplex = this.printer instanceof IjCsPrinterExtension && getImgOrDocPrintSettings().duplex != 1 && getImgOrDocPrintSettings().duplex != 65535;
            MarginCalculator marginCalculator = new MarginCalculator(this.printer, captureSize, duplex);
            int paperSizeId = marginCalculator.getPaperSizeId();
            try {
                // The paper's outer size is needed to turn margins into a rectangle; a
                // CLSS_Exception ends setup with IllegalStateException.
                marginCalculator.paperWidth = CLSSUtility.getPaperOutwardSizeWidth(paperSizeId);
                marginCalculator.paperHeight = CLSSUtility.getPaperOutwardSizeHeight(paperSizeId);
            } catch (CLSS_Exception e) {
                throw new IllegalStateException("An unexpected error.");
            }
            List<CLSSPaperSizeInfo> availablePrintSizeDetails = marginCalculator.printer.getAvailablePrintSizeDetails();
            int sizeId = marginCalculator.getPaperSizeId();
            Iterator<CLSSPaperSizeInfo> iterator = availablePrintSizeDetails.iterator();
            CLSSPaperSizeInfo info = null;
            while (iterator.hasNext()) {
                CLSSPaperSizeInfo candidate = iterator.next();
                if (candidate.papersizeID == sizeId) {
                    info = candidate;
                    break;
                }
            }
            boolean marginsFound = false;
            if (info != null) {
                int[] infoMargins = marginCalculator.duplex ? info.marginDuplex : info.marginBorder;
                if (infoMargins[0] != 0 && infoMargins[1] != 0 && infoMargins[2] != 0 && infoMargins[3] != 0) {
                    marginCalculator.margins = infoMargins;
                    marginsFound = true;
                }
            }
            if (!marginsFound) {
                int sizeValue = marginCalculator.sizeValue;
                int[] defaultMargins;
                if (sizeValue != 1 && sizeValue != 2) {
                    if (sizeValue != 3 && sizeValue != 4) {
                        throw new IllegalStateException(new StringBuilder("Unexpected size value: ")
                                .append(marginCalculator.sizeValue).toString());
                    }
                    defaultMargins = marginCalculator.duplex ? MarginCalculator.DUPLEX_MARGINS_LARGE : MarginCalculator.MARGINS_LARGE;
                } else {
                    defaultMargins = marginCalculator.duplex ? MarginCalculator.DUPLEX_MARGINS_SMALL : MarginCalculator.MARGINS_SMALL;
                }
                marginCalculator.margins = defaultMargins;
            }
            int[] margins = marginCalculator.margins;
            int sizeValue = marginCalculator.sizeValue;
            RectF printArea;
            // sizeValue 1 or 3 uses width across and height down, with margins in the order left
            // 1, top 0, right 3, bottom 2. Other values use paperHeight across and paperWidth
            // down, with a different margin order. Every edge is converted with toPoint.
            if (sizeValue == 1 || sizeValue == 3) {
                printArea = new RectF(marginCalculator.toPoint(margins[1]),
                        marginCalculator.toPoint(margins[0]),
                        marginCalculator.toPoint(marginCalculator.paperWidth - margins[3]),
                        marginCalculator.toPoint(marginCalculator.paperHeight - margins[2]));
            } else {
                printArea = new RectF(marginCalculator.toPoint(margins[0]),
                        marginCalculator.toPoint(margins[3]),
                        marginCalculator.toPoint(marginCalculator.paperHeight - margins[2]),
                        marginCalculator.toPoint(marginCalculator.paperWidth - margins[1]));
            }
            ArrayList<ImageData> list = new ArrayList<>();
            // Every item gets cropping enabled and the same print area.
            for (ImageData item : this.printItems) {
                item.setCropEnabled(true);
                item.printArea = printArea;
                list.add(item);
            }
            this.printItems = list;
        }
        // The executed flag is set and stored once per printer, through whichever holder matches
        // auto setting.
        if (!this.printer.isPrintExecuted()) {
            this.printer.setPrintExecuted(true);
            if (this.autoSettingOn) {
                this.callbackHolder.autoSettingHolder.updatePrinter(this.printer);
            } else {
                this.callbackHolder.updatePrinter(this.printer);
            }
        }
        this.copyCount = this.printMode == 0 ? this.printer.getImgPrintCopies() : this.printer.getDocPrintCopies();
        // An empty job shows dialog 6, which only sets RESULT_CANCELED before finishing.
        if (this.printItems.size() == 0) {
            showDialogIfActive(6);
            return;
        }
        this.selectedUris.clear();
        int size = this.printItems.size();
        // Walks printItems from last to first, so selectedUris ends up reversed. Each URI is
        // opened and closed only to prove it can be read. A null URI, any exception or an
        // OutOfMemoryError (after a garbage collection request) stops setup with dialog 6.
        for (int i = 0; i < size; i++) {
            Uri uri = this.printItems.get(size - (i + 1)).uri;
            boolean readable = false;
            if (uri != null) {
                try {
                    InputStream openInputStream = getContentResolver().openInputStream(uri);
                    if (openInputStream != null) {
                        try {
                            openInputStream.close();
                        } catch (IOException e) {
                            e.toString();
                        }
                    }
                    readable = true;
                } catch (Exception e) {
                    e.toString();
                } catch (OutOfMemoryError e) {
                    e.toString();
                    System.gc();
                }
            }
            if (!readable) {
                showDialogIfActive(6);
                return;
            }
            this.selectedUris.add(uri);
        }
        if (size != this.selectedUris.size()) {
            showDialogIfActive(11);
            return;
        }
        new Thread(new ImageLoadRunnable(this)).start();
        // Rebuilt as the reverse of selectedUris, that is printItems order, for preview index
        // lookups.
        this.reversedUris.clear();
        for (int index = this.selectedUris.size() - 1; index >= 0; index--) {
            this.reversedUris.add(this.selectedUris.get(index));
        }
        // Start-of-job counters: PrintTimes always, ExtPrintTimes for share launches, and a Wi-Fi
        // Direct or same access point counter by connection.
        String printerKey = AnalyticsEvent.getPrinterKey(this.printer);
        this.usageTracker.increment("PrintTimes", printerKey, 1);
        if (this.fromShare) {
            this.usageTracker.increment("ExtPrintTimes", printerKey, 1);
        }
        if (this.printer.getConnectionType() == 2) {
            this.usageTracker.increment("WifiDirectPrint", printerKey, 1);
        } else if (this.printer.isSameAsConnectedAP(this)) {
            this.usageTracker.increment("APPrint", printerKey, 1);
        }
        this.usageTracker.commit();
        // The service is started and bound only when the CopyCounter slot is free. Flag 1 is
        // BIND_AUTO_CREATE, and an IllegalStateException from starting the service shows dialog
        // 11.
        if (CopyCounter.acquire()) {
            this.wifiServiceStarted = true;
            Intent serviceIntent = new Intent(this, PrintService.class);
            try {
                startService(serviceIntent);
                bindService(serviceIntent, this.printServiceConnection, 1);
            } catch (IllegalStateException e) {
                showDialogIfActive(11);
            }
        } else {
            // A busy slot shows dialog 8 and counts one PrintError; the print service is never
            // started.
            showDialogIfActive(8);
            if (!this.printErrorLogged) {
                MovieAssistLogger.countEvent(this.printer, this.usageTracker, "PrintError", 1);
                this.printErrorLogged = true;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The browser dialog is returned before the receiver is touched, so status updates keep
        // arriving while it is shown.
        if (id == 12) {
            return new AlertDialogBuilder(this).setMessage(R.string.n22_21_msg_cant_open_web_browser)
                    .setPositiveButton(R.string.n7_18_ok, null).create();
        }
        // Any other dialog stops status broadcasts from reaching the screen, so no later status
        // can open a second dialog or finish the screen underneath it.
        if (this.receiverRegistered) {
            this.broadcastManager.unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }
        Dialog dialog = super.onCreateDialog(id);
        switch (id) {
            case 4:
                // The end-of-job message differs when the service reported white pages. OK
                // finishes with RESULT_OK after finishWithResult has filled in the success pages.
                return new AlertDialogBuilder(this).setTitle(R.string.n16_5_print_status)
                        .setMessage(this.printService.whitePageIndices.size() > 0 ? R.string.n16_7_msg_print_end
                                : R.string.n16_6_msg_print_end)
                        .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                IJPrintingActivity.this.finishWithResult(-1, new Intent(), false);
                                IJPrintingActivity.this.finish();
                            }
                        }).create();
            case 6:
                {
                    // The no-image and in-use dialogs pass isNotFinishWhenPrint as true, so only
                    // RESULT_CANCELED is set. Showing them marks the job as failed or as cancelled
                    // by the user.
                    AlertDialog noImageDialog = new AlertDialogBuilder(this).setMessage(R.string.n7_17_no_image)
                            .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    IJPrintingActivity.this.finishWithResult(0, new Intent(), true);
                                    IJPrintingActivity.this.finish();
                                }
                            }).create();
                    noImageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            IJPrintingActivity.this.printFinishedWithError = true;
                        }
                    });
                    return noImageDialog;
                }
            case 8:
                {
                    AlertDialog usedDialog = new AlertDialogBuilder(this).setMessage(R.string.n17_10_msg_used)
                            .setPositiveButton(R.string.n7_18_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    IJPrintingActivity.this.finishWithResult(0, new Intent(), true);
                                    IJPrintingActivity.this.finish();
                                }
                            }).create();
                    usedDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            IJPrintingActivity.this.userCancelled = true;
                        }
                    });
                    return usedDialog;
                }
            case 11:
                {
                    // Dialog 11 reports an application error. Showing it marks the job as failed
                    // before the user dismisses it.
                    AlertDialog errorDialog = DialogFactory.createErrorDialog(this,
                            getString(R.string.n17_9_app_error),
                            getString(R.string.n17_11_msg_app_error));
                    errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling the error dialog closes the screen with RESULT_CANCELED.
                            // Without a bound service finishWithResult only sets the result.
                            IJPrintingActivity.this.finishWithResult(0, new Intent(), false);
                            IJPrintingActivity.this.finish();
                        }
                    });
                    errorDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            IJPrintingActivity.this.printFinishedWithError = true;
                        }
                    });
                    return errorDialog;
                }
            default:
                // Unknown ids return whatever the base class created.
                return dialog;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the performance trace that PrintJobThread started for the same connection type.
        if (this.printer != null) {
            if (this.printer.getConnectionType() == 2) {
                WifiDirectTracker tracker = WifiDirectTracker.INSTANCE;
                WifiDirectTracker.stopWifiDirectTrace("print_via_wifi_direct");
            } else {
                WifiDirectTracker tracker = WifiDirectTracker.INSTANCE;
                WifiDirectTracker.stopWifiTrace("print_via_wifi");
            }
        }
        if (this.wifiServiceStarted) {
            CopyCounter.release();
            this.wifiServiceStarted = false;
        }
        // Only unbinds here; stopping the service is done in finish.
        if (this.serviceBound) {
            this.serviceBound = false;
            unbindService(this.printServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Everything started in onResume is undone here. The receiver is unregistered, the preview
     * loader loses its handler and is dropped, and the progress timer is cancelled; onResume
     * creates all of them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.receiverRegistered) {
            this.broadcastManager.unregisterReceiver(this.statusReceiver);
            this.receiverRegistered = false;
        }
        ImageLoader loader = this.previewLoader;
        if (loader != null) {
            loader.setHandler(null);
            this.previewLoader = null;
        }
        Timer timer = this.progressTimer;
        if (timer != null) {
            timer.cancel();
            this.progressTimer.purge();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenTracker.trackScreen("Printing");
        AnalyticsTracker.setCurrentScreen("Printing");
        // An empty list means setup stopped early, so no loader, timer or receiver is started.
        if (this.selectedUris.size() == 0) {
            return;
        }
        if (this.printMode == 0) {
            this.previewLoader = new ImagePreviewLoader();
            if (this.callbackHandler == null) {
                // The handler is created once and reused. Message 1 redraws the preview and
                // message 2 opens the error dialog unless the screen is finishing; any other
                // message is ignored.
                this.callbackHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        int what = message.what;
                        if (what != 1) {
                            if (what == 2) {
                                IJPrintingActivity activity = IJPrintingActivity.this;
                                if (!activity.finishing) {
                                    activity.showDialog(11);
                                }
                            }
                        } else {
                            IJPrintingActivity.this.refreshPreview();
                        }
                        return false;
                    }
                });
            }
            this.previewLoader.start(this, this.callbackHandler, this.printItems);
        }
        refreshPreview();
        // Daemon timer that, every 2000 ms while the service is bound, posts updateProgress to the
        // main thread so the bar keeps moving between broadcasts.
        this.progressTimer = new Timer(true);
        this.progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                IJPrintingActivity activity = IJPrintingActivity.this;
                if (activity.serviceBound) {
                    activity.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IJPrintingActivity activity = IJPrintingActivity.this;
                            activity.updateProgress(activity.currentStatus, activity.printedSheets);
                        }
                    });
                }
            }
        }, 0L, 2000L);
        // A finishing screen gets no status receiver, so later broadcasts cannot restart the flow.
        if (this.finishing) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.print_service.notify_status");
        intentFilter.addAction("action.print_service.notify_sheets");
        intentFilter.addAction("action.print_service.notify_pages");
        intentFilter.addAction("action.print_service.notify_ip_resolved");
        this.broadcastManager.registerReceiver(this.statusReceiver, intentFilter);
        this.receiverRegistered = true;
        DeviceChecker.checkDevice(this);
        // After a pause the broadcasts sent meanwhile were missed, so the sheet count, status and
        // code are read back from the service. Status and code are read under the service's own
        // lock.
        if (this.serviceBound) {
            PrintService service = this.printService;
            this.printedSheets = service.printedSheets;
            this.printedPages = 0;
            int status;
            synchronized (service) {
                status = service.status;
            }
            PrintService currentService = this.printService;
            String supportCode;
            synchronized (currentService) {
                supportCode = currentService.supportCode;
            }
            updateStatus(status, supportCode, isStatusChanged(status, supportCode));
            // Catches up on an address resolution that happened while the receiver was
            // unregistered.
            if (this.printService.ipResolved) {
                connectPrinter();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Runs PrintService.startPrint off the main thread with the settings for the current printer
     * type. Any printer that is not IjCsPrinterExtension takes the generic branch, which requires
     * the largeformat type.
     */
    public class PrintJobThread extends Thread {
        public PrintJobThread() {
        }

        @Override
        public void run() {
            // 10 is Process.THREAD_PRIORITY_BACKGROUND.
            android.os.Process.setThreadPriority(10);
            // The trace is chosen by connection type 2 versus every other type, matching the stop
            // call in onDestroy.
            if (IJPrintingActivity.this.printer.getConnectionType() == 2) {
                WifiDirectTracker tracker = WifiDirectTracker.INSTANCE;
                WifiDirectTracker.startWifiDirectTrace("print_via_wifi_direct");
            } else {
                WifiDirectTracker tracker = WifiDirectTracker.INSTANCE;
                WifiDirectTracker.startWifiTrace("print_via_wifi");
            }
            IJPrintingActivity activity = IJPrintingActivity.this;
            PrinterDevice device = activity.printer;
            if (device instanceof IjCsPrinterExtension) {
                PrintService service = activity.printService;
                PrintSettings settings = activity.getImgOrDocPrintSettings();
                service.startPrint(device, settings, activity.printItems, activity.printJobTitle, false, activity.documentUri,
                        activity.firstPage, activity.lastPage, activity.extraFlag, activity.extraPrintParam);
            } else {
                PrintService service = activity.printService;
                PrinterRequest request = activity.getGenericPrintSettings();
                service.startPrint(device, request, activity.printItems, activity.printJobTitle, false, activity.documentUri,
                        activity.firstPage, activity.lastPage, activity.extraFlag, activity.extraPrintParam);
            }
        }
    }

    /**
     * Reaches BaseActivity.finish directly, skipping this class's finish override, for the static
     * finish helpers.
     */
    private void callSuperFinish() {
        super.finish();
    }
}
