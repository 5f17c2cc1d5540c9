package cpb.jp.co.canon.oip.android.cms.ui.fragment.printpreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenrovex.oip.android.cms.service.CNDEService;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEProgressDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseRenderingFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingStapleType;
import jp.co.fenrovex.android.cnml.print.image.creator.CNMLPrintImageCreator;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintableRawDataLayouter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import analytics.Analytics;
import analytics.LaunchState;
import j8.AppContextHolder;
import appstate.PrintFlags;
import bleprinter.BleDevice;
import cloudprint.CloudPrintJob;
import config.ConfigHolder;
import cooperation.CooperationState;
import devicetype.DeviceTypeUtil;
import dialoglistener.BaseDialogListener;
import dummyimage.DummyImageUtil;
import analytics.AnalyticsLogger;
import filechooser.FileChooserFragment;
import fileinfo.FileInfo;
import filelist.FileListHolder;
import fileload.FileLoadTask;
import genieprint.GeniePrintJob;
import nfc.NfcState;
import pdf.PdfPasswordUtil;
import preview.ErrorSourceHolder;
import preview.FileSelectListener;
import preview.PreviewPresenter;
import preview.PreviewViews;
import preview.PrintStatusListener;
import preview.PrintingController;
import preview.SendingController;
import previewdata.PageList;
import previewdata.PreviewData;
import previewitem.FileItem;
import previewitem.PreviewItem;
import previewlayout.PreviewLayoutListener;
import previewmanager.PreviewManager;
import previewtask.PreviewPrepareTask;
import printer.BasePrinter;
import printhandler.PrintStateHandler;
import printitem.PrintItem;
import printitem.PrintRequest;
import printsetting.PrintSettingFormatter;
import w6.PrintSettingHolder;
import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;
import serviceconfig.ServiceBuilder;
import servicelocator.ServiceLocator;
import userinfo.UserInfoReader;
import util.ViewUtil;
import wifi.SessionManager;
import wifi.WifiChangeState;
import wifi.WifiConnector;
import wifi.WifiStatus;
import wifisetup.WifiUtil;

/**
 * Preview Fragment.
 */
public class CNDEPrintPreviewFragment extends CNDEBaseRenderingFragment
        implements PrintStatusListener,
        PreviewPrepareTask.PreviewPrepareCallback,
        FileSelectListener,
        CNMLPrinter.PrintImageRequestReceiverInterface,
        View.OnClickListener, FileChooserFragment.FileChooserListener,
        SessionManager.WifiCallback {

    public static final int defaultIndex = 0;

    /**
     * Whether the screen was started with extras from another application.
     */
    public boolean fromExtras;

    /**
     * Screen status management.
     */
    public ScreenRouter stateManager;

    /**
     * resource.
     */
    public Resources resources;

    /**
     * PreviewPrepareTask instance.
     */
    public PreviewPrepareTask previewTask;

    /**
     * Future object for the currently running task.
     */
    public Future<?> prepareFuture;

    /**
     * PreviewViews.
     */
    public PreviewViews views;

    /**
     * Preview display presenter.
     */
    public PreviewPresenter previewPresenter;

    /**
     * Print request of the preview image currently requested.
     */
    public PrintRequest currentPrintRequest;

    /**
     * Preview image to be displayed.
     */
    public Bitmap previewBitmap;

    /**
     * Event listener to detect globalLayout changes.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     *  Print setting information.
     */
    public final ErrorSourceHolder printState = ErrorSourceHolder.instance;

    /**
     * Flag indicating whether a preview update is required.
     */
    public boolean needsUpdate = true;

    /**
     * Previous click time (in milliseconds) used to prevent rapid double taps.
     */
    public long lastClickTime = 0L;

    /**
     * Flag indicating the file size warning dialog is displayed.
     */
    public boolean sizeWarningShown = false;

    /**
     * Direct connection return flag.
     */
    public boolean returnedFromDirect = false;

    /**
     *  Handler instance.
     */
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Instance of the Spinner dialog.
     */
    @Nullable
    public CNDEProgressDialog progressDialog = null;

    /**
     * Wi-Fi change state.
     */
    public WifiChangeState wifiState = WifiChangeState.FINISH;

    /**
     * Show the dialog telling that the automatic Wi-Fi connection failed.
     *
     * @param fragment Fragment.
     * @return true if the dialog was shown.
     */
    public static boolean showAutoWifiFailedDialog(CNDEPrintPreviewFragment fragment) {
        // Static so it can be called with an explicit fragment; the reconnect target held by the
        // SessionManager singleton decides which message is shown, and the fragment manager comes
        // from ScreenRouter rather than from the fragment itself.
        SessionManager.ReconnectTarget target = SessionManager.getInstance().target;
        boolean shown = true;
        // A target whose connectionType is 1 gets the BLE variant of the message; a null target or
        // any other type gets the generic one. AutoWifiFailedListener applies the same test on
        // dismissal to decide whether to open the BLE search screen.
        int messageId = (target != null && target.connectionType == 1)
                ? R.string.ms_AutoWiFiConnectionFailedForBLE
                : R.string.ms_AutoWiFiConnectionFailed;
        FragmentManager manager = ScreenRouter.instance.getManager();
        // The tag lookup keeps repeated failure notifications from stacking several copies of the
        // dialog; when a copy is already showing, or no fragment manager is available, nothing is
        // added and the method returns false.
        if (manager != null && manager.findFragmentByTag("PRINT_PREVIEW_AUTO_WIFI_CONNECTION_FAILED") == null) {
            // The listener is created as an inner instance of the given fragment, so its dismissal
            // handling (getFragmentType, switchFragment) acts on that fragment and not on
            // whichever one happens to be current.
            CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(fragment.new AutoWifiFailedListener(),
                    messageId, R.string.gl_Ok, 0, true);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "PRINT_PREVIEW_AUTO_WIFI_CONNECTION_FAILED");
            // Committing while allowing state loss lets the dialog be added even after the
            // activity has saved its state, for example when the failure arrives while the app is
            // in the background.
            transaction.commitAllowingStateLoss();
        } else {
            shown = false;
        }
        return shown;
    }

    @Override
    public void notifyPrintStart(int type, int page, int result) {
        // The screen stays awake for as long as PreviewManager.isContinuing reports that the job
        // goes on for this type and result; otherwise the keep-screen-on flag taken by
        // setKeepScreenOn is released before the event is passed on.
        if (!PreviewManager.isContinuing(type, result)) {
            releaseKeepScreenOn();
        }
        // The presenter and its state handler are null before onActivityCreated and after
        // beforeSwitchFragment, so the start event is forwarded only while both exist.
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            PrintStateHandler stateHandler = presenter.stateHandler;
            if (stateHandler != null) {
                stateHandler.onPrintStart(type, page, result);
            }
        }
    }

    @Override
    public void notifyPrintFinish(int type, int page, String message, int result, boolean finished) {
        // Success is judged per job type: type 1 succeeds on result 0, type 2 succeeds on result
        // 0, and every other type is treated as a failure whatever its result.
        boolean succeeded;
        if (type == 1) {
            succeeded = result == 0;
            // For type 1 with result 450 the PrintFlags are reset (and committed unless
            // AppContextHolder.keepConnection is set) and the method returns at once, so neither
            // the superclass nor the presenter's state handler hears about this finish.
            if (result == 450) {
                PrintFlags flags = PrintFlags.instance;
                flags.reset();
                if (!AppContextHolder.keepConnection) {
                    flags.commit();
                }
                return;
            }
        } else {
            succeeded = type == 2 && result == 0;
        }
        // The superclass sees every finish except the early type-1 result-450 return, and it sees
        // it before the local screen updates below.
        super.notifyPrintFinish(type, page, message, result, finished);
        if (succeeded) {
            // Completion of page 1 marks the preview for refresh and, unless this is an automatic
            // type-1 print, disables the cancel control of whichever controller the presenter
            // currently holds.
            if (page == 1) {
                needsUpdate = true;
                if (!PrintFlags.autoPrint || type != 1) {
                    PreviewPresenter presenter = this.previewPresenter;
                    if (presenter != null) {
                        // The casts depend on the presenter's state matching its handler: state
                        // 101 is expected to hold a PrintingController and state 102 a
                        // SendingController, as the two branches below assume.
                        if (presenter.getState() == 101) {
                            ((PrintingController) presenter.stateHandler).setCancelButtonEnabled(false);
                        } else if (presenter.getState() == 102) {
                            SendingController controller = (SendingController) presenter.stateHandler;
                            PreviewViews controllerViews = controller.views;
                            if (controllerViews != null) {
                                TextView textCancel = controllerViews.textCancel;
                                if (textCancel != null) {
                                    textCancel.setEnabled(false);
                                }
                            }
                            // The controller's own cancelEnabled flag is cleared along with the
                            // cancel text view so that its later handling agrees with what the
                            // screen shows, even when the view has already been released.
                            controller.cancelEnabled = false;
                        }
                    }
                }
            }
            // The preview image is reloaded only when preview data is active and the finished page
            // is the one currently displayed (CooperationState.currentPage); finishes of other
            // pages leave the screen as it is.
            if (PreviewManager.getInstance().isActive() && CooperationState.currentPage == page) {
                needsUpdate = true;
                showPreviewImage();
            }
            // When an automatic type-1 print has finished completely, page 1's finish is passed to
            // the handler here, the shared PrintFlags are reset and the presenter view is redrawn
            // so the screen leaves its printing state.
            if (PrintFlags.autoPrint && finished && type == 1) {
                if (page == 1) {
                    PreviewPresenter presenter = this.previewPresenter;
                    if (presenter != null) {
                        PrintStateHandler stateHandler = presenter.stateHandler;
                        if (stateHandler != null) {
                            stateHandler.onPrintFinish(type, page, message, result);
                        }
                    }
                }
                PrintFlags.instance.reset();
                updatePresenterView();
            }
        } else {
            // On any failure of a type-1 job the auto-print flags are reset; they are committed
            // only when the connection is not being kept, mirroring the result-450 path above.
            if (type == 1) {
                PrintFlags flags = PrintFlags.instance;
                flags.reset();
                if (!AppContextHolder.keepConnection) {
                    flags.commit();
                }
            }
            PreviewPresenter presenter = this.previewPresenter;
            // Failure handling runs only in presenter state 100 and only when no other tap is
            // being processed; mClickedFlg becomes the inverse of onPrintFailed's return, so a
            // false return keeps taps locked and a true return releases them.
            if (presenter != null && presenter.getState() == 100 && !mClickedFlg) {
                mClickedFlg = !this.previewPresenter.onPrintFailed(getActivity());
            }
        }
        // Apart from the early type-1 result-450 return, every finish, whether successful or not,
        // reaches the state handler here.
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            PrintStateHandler stateHandler = presenter.stateHandler;
            if (stateHandler != null) {
                stateHandler.onPrintFinish(type, page, message, result);
            }
        }
        // The print-setting summary is rebuilt after page 1 completes successfully, because the
        // print settings may have been changed for the job.
        if (succeeded && page == 1) {
            updatePrintSettingViews();
        }
    }

    @Override
    public void notifyPrintProgress(int type, int page, long sent, long total) {
        // Progress is relayed unchanged, with the sent and total values passed straight through;
        // without a presenter or handler the event is dropped.
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            PrintStateHandler stateHandler = presenter.stateHandler;
            if (stateHandler != null) {
                stateHandler.onPrintProgress(type, page, sent, total);
            }
        }
    }

    @Override
    public void notifyPrintCancel(int type) {
        // A cancel always releases the keep-screen-on flag and then goes through the same
        // state-100 failure handling as an unsuccessful finish before the handler is told about
        // the cancel.
        releaseKeepScreenOn();
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null && presenter.getState() == 100 && !mClickedFlg) {
            mClickedFlg = !this.previewPresenter.onPrintFailed(getActivity());
        }
        PreviewPresenter current = this.previewPresenter;
        if (current != null) {
            PrintStateHandler stateHandler = current.stateHandler;
            if (stateHandler != null) {
                stateHandler.onPrintCancel(type);
            }
        }
    }

    /**
     * Clear the preview and return to the previous screen.
     */
    public final void clearPreviewAndBack() {
        // Tears down everything tied to the current preview (shared preview state, the cached
        // image, both pending file-list loads, shared-file references) before choosing where to
        // navigate.
        CNMLACmnLog.outObjectMethod(2, this, "backClear");
        resetPrintState();

        // Clear the cache image.
        ViewUtil.clearCache();

        // Release the reference to the preview tasks.
        FileLoadTask previewList = FileListHolder.getPreviewList();
        // Both the preview list and the current list are cancelled so that neither load keeps
        // running against a screen that is about to go away.
        if (previewList != null) {
            previewList.cancel();
        }
        FileLoadTask currentList = FileListHolder.getCurrentList();
        if (currentList != null) {
            currentList.cancel();
        }
        ViewUtil.notifyStatus(1, getActivity());
        ViewUtil.notifyStatus(0, getActivity());

        // Release the shared files in case of sharing.
        if (fromExtras) {
            // Only a screen opened with extras from another application clears the shared URIs;
            // onActivityCreated and showPreviewImage read them, so keeping them would bring the
            // same files back on the next preview.
            AppContextHolder.sharedUris = null;
        }

        ErrorSourceHolder state = this.printState;
        ScreenType top = ScreenType.TOP001_TOP;
        ScreenType type;
        // A direct source always returns to the top screen; otherwise the destination is the
        // screen that opened this preview, stored in printState.screenType by onActivityCreated.
        if (!ErrorSourceHolder.isDirectSource()) {
            type = state.screenType;
        } else {
            type = top;
        }
        // flowType 2 with a logged-in user heading for the top screen returns through
        // showPreviousActivity; flowType 5 deletes the files selected by
        // CNMLPathUtil.clearFiles(8, false), clears the launch state and finishes the activity;
        // every other case switches fragments and clears the launch state only when the
        // destination is the top screen.
        if (LaunchState.getInstance().flowType == 2 && LaunchState.getInstance().isUserLogin() && type == top) {
            showPreviousActivity(top);
        } else if (LaunchState.getInstance().flowType == 5) {
            CNMLPathUtil.clearFiles(8, false);
            LaunchState.getInstance().clear();
            finish();
        } else {
            if (type == top) {
                LaunchState.getInstance().clear();
            }
            switchFragment(type);
        }
    }

    /**
     * Clear the preview results.
     */
    public void resetPrintState() {
        // Clears the shared PreviewManager, which drops its preview data, so the next
        // showPreviewImage starts without a preview. Called on the way back and whenever a change
        // of device, source or page size makes the current preview stale.
        PreviewManager.getInstance().clear();
        ViewUtil.notifyStatus(1, getActivity());
    }

    /**
     * Cancel the currently running process.
     */
    public void cancelPresenterWork() {
        // Used by the network-changing dialog when it is cancelled, so that presenter work started
        // for the reconnect stops; without a presenter nothing happens.
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * Create the PreviewData for the current source.
     *
     * @return created PreviewData.
     */
    public PreviewData createPrintJob() {
        // Builds the preview data from the source name: "Cloud" gives a CloudPrintJob, "Genie" a
        // GeniePrintJob, and any other name leaves the result null. The result, null included,
        // replaces PreviewManager.data, so for an unknown source this call also discards any
        // earlier preview data.
        ErrorSourceHolder state = ErrorSourceHolder.instance;
        String sourceName = state.getSourceName();
        int sourceType = state.sourceType;
        boolean encrypted = state.encrypted;
        PreviewData job = null;
        String password;
        // The PDF password is handed to the job only when the source is marked encrypted;
        // unencrypted sources get a null password.
        if (encrypted) {
            password = state.getPdfPassword();
        } else {
            password = null;
        }
        PreviewManager manager = PreviewManager.getInstance();
        // The first page of the first file in the current list supplies the path; an empty list, a
        // null item or an item with no pages leaves the path null, and the job is still created
        // with that null path.
        List<PrintItem> items = FileListHolder.getCurrentList().items;
        PrintItem first;
        PrintRequest request;
        String path;
        if (items != null && items.size() > 0 && (first = items.get(0)) != null && first.getPageCount() > 0
                && (request = first.getPage(1)) != null) {
            path = request.getPath();
        } else {
            path = null;
        }
        // sourceType 1, which onActivityCreated assigns to PDF files (file type 201), saves to the
        // document path; every other type uses the fallback path.
        String pathToSave = sourceType == 1 ? FileListHolder.getDocumentPath() : FileListHolder.getFallbackPath();
        if ("Cloud".equals(sourceName)) {
            job = new CloudPrintJob(path, sourceType, pathToSave);
        } else if ("Genie".equals(sourceName)) {
            File source = path != null ? new File(path) : null;
            int width = state.pageWidth;
            int height = state.pageHeight;
            // The size-aware constructor is used only when both stored page dimensions are
            // positive. For example, after checkPageSizeChanged stored a width and height of 100
            // and 200 the job receives them; after a reset to 0 by 0 it uses the constructor
            // without dimensions.
            if (width > 0 && height > 0) {
                job = new GeniePrintJob(width, height, source, password, 300, pathToSave);
            } else {
                job = new GeniePrintJob(source, password, 300, pathToSave);
            }
        }
        manager.data = job;
        if (job != null) {
            // Binding happens under the job's monitor, the same lock startPreviewConversion holds
            // while it binds and reloads, so the two never work on one job at the same time.
            synchronized (job) {
                manager.data.bindTo(manager);
            }
        }
        return manager.data;
    }

    /**
     * Apply the state after the automatic print notification finished.
     */
    public void finishAutoPrintNotify() {
        // The NFC flags are captured and NfcState is cleared straight away, so calling this method
        // a second time finds neither auto print nor direct connection pending and does nothing
        // beyond logging.
        CNMLACmnLog.outObjectMethod(3, this, "finishAutoPrintNotify");
        boolean autoPrint = NfcState.autoPrint;
        boolean directConnection = NfcState.directConnection;
        BleDevice defaultDevice = (BleDevice) CNMLDeviceManager.getDefaultDevice();
        NfcState.clear();
        boolean reset = true;
        boolean changed = false;
        // If the NFC request wanted a Direct connection and the default device already uses one,
        // the user is told the Direct connection is stopped; the tag check limits this to one
        // dialog at a time.
        if (directConnection && defaultDevice != null && "Direct".equals(defaultDevice.getConnectionType())) {
            FragmentManager manager = ScreenRouter.instance.getManager();
            boolean shown;
            if (manager != null && manager.findFragmentByTag("DIRECT_CONNECTION_STOP_ERROR_TAG") == null) {
                CNDEAlertDialog.newInstanceById(new DirectConnectionStopListener(),
                        R.string.ms_stopDirectConnectionForNFC, R.string.gl_Ok, 0, true)
                        .addFragmentAllowingStateLoss(manager, "DIRECT_CONNECTION_STOP_ERROR_TAG");
                shown = true;
            } else {
                shown = false;
            }
            CNMLACmnLog.outObjectInfo(2, this, "finishAutoPrintNotify",
                    "showDirectConnectionStopErrorDialog=" + shown);
        }
        if (autoPrint) {
            // While a preview is active the current default device is recorded as the selected
            // one; the Cloud check below then compares it with a second read of the default
            // device, so it reports a change only if the default device differs between the two
            // reads.
            if (PreviewManager.getInstance().isActive()) {
                this.printState.selectedDevice = defaultDevice;
            }
            boolean needsPrint = this.printState.needsPrintNotify();
            boolean needsDirect = this.printState.needsDirectNotify();
            // Print settings are re-applied only when the holder reports that a print or Direct
            // notification is pending; for a pending print, range mode 1 forces "PrintRangeAll"
            // and any other mode turns a "PrintRangeNowPage" selection into "PrintRangeAll".
            if (needsDirect || needsPrint) {
                PrintSettingHolder.apply(this.printState.getRangeMode(), false, needsDirect, needsPrint);
                // Adjust printing range.
                if (needsPrint) {
                    if (this.printState.getRangeMode() == 1) {
                        this.printState.printRange = "PrintRangeAll";
                    } else if (this.printState.getRangeMode() != 1
                            && "PrintRangeNowPage".equals(this.printState.printRange)) {
                        this.printState.printRange = "PrintRangeAll";
                    }
                }
            }
            // The panel is reset and both the print area and the settings button are disabled;
            // updatePartsState turns them back on once the refreshed preview image arrives.
            initPreviewPanel();
            setPrintAreaEnabled(false);
            setSettingButtonEnabled(false);
            // Decides whether the preview is stale for the current device. A Cloud source whose
            // selected device differs, or a changed source name, resets it. For a PDF, reset
            // becomes the page-size result unless the device's PDF direct-print setting has
            // flipped while the page size stayed the same, in which case reset stays true. For
            // example, switching to a device that uses PDF direct print resets a PDF preview even
            // with an unchanged size. A non-PDF source with no other change is kept.
            if (this.printState.isFileMode()) {
                CNMLDevice current = (BleDevice) CNMLDeviceManager.getDefaultDevice();
                if ("Cloud".equals(this.printState.getSourceName())) {
                    CNMLDevice selected = this.printState.selectedDevice;
                    if (selected != null && !selected.equals(current)) {
                        changed = true;
                    }
                }
                if (!changed) {
                    ErrorSourceHolder state = this.printState;
                    String previous = state.previousSourceName;
                    String name = state.getSourceName();
                    if (previous != null && !previous.equals(name)) {
                        changed = true;
                    }
                }
                if (!changed) {
                    ErrorSourceHolder state = this.printState;
                    if (state.pdf) {
                        String name = state.getSourceName();
                        if (name == null || name.equals("Genie")) {
                            changed = checkPageSizeChanged(current);
                        }
                        if (changed || current == null
                                || current.isUsePDFDirectPrint() == this.printState.wasDirectPrint) {
                            reset = changed;
                        }
                    } else {
                        reset = changed;
                    }
                } else {
                    reset = changed;
                }
                // Clearing makes the next showPreviewImage request fresh preview data that fits
                // the new device or source.
                if (reset) {
                    resetPrintState();
                }
                // The change markers are consumed here, and the device's PDF direct-print setting
                // is saved so that the next comparison starts from the present device.
                ErrorSourceHolder state = this.printState;
                state.selectedDevice = null;
                state.previousSourceName = null;
                if (current != null) {
                    state.wasDirectPrint = current.isUsePDFDirectPrint();
                }
            }
            showPreviewImage();
            updatePrintSettingViews();
        }
    }

    /**
     * Get the icon corresponding to the file type.
     *
     * @param fileType File type.
     * @return Icon image.
     */
    @Nullable
    public final Bitmap getFileTypeIcon(int fileType) {
        // Returns null before onActivityCreated has set resources, and for any file type not
        // handled in the switch; the cast assumes the drawables of the handled types are bitmaps.
        Bitmap result = null;
        if (this.resources != null) {
            BitmapDrawable drawable;
            switch (fileType) {
                // Per the cases below, 201 selects the PDF icon, 300 the Excel icon, 301 the Word
                // icon and 302 the PowerPoint icon.
                case 201:
                    drawable = (BitmapDrawable) ViewUtil.getDrawable(R.drawable.ic_preview_pdf);
                    break;
                case 300:
                    drawable = (BitmapDrawable) ViewUtil.getDrawable(R.drawable.ic_preview_excel);
                    break;
                case 301:
                    drawable = (BitmapDrawable) ViewUtil.getDrawable(R.drawable.ic_preview_word);
                    break;
                case 302:
                    drawable = (BitmapDrawable) ViewUtil.getDrawable(R.drawable.ic_preview_ppt);
                    break;
                default:
                    drawable = null;
                    break;
            }
            if (drawable != null) {
                result = drawable.getBitmap();
            }
        }
        return result;
    }

    /**
     * Initialize the preview panel.
     */
    public final void initPreviewPanel() {
        // Chooses the panel type for updatePreviewPanel: 5 for XPS, 6 for TIFF, 0 in file mode on
        // the zoom, device-selection or print-setting screens when preview data is active and not
        // paused, 3 in file mode on those screens otherwise, and 1 in every other case. For
        // example, a PDF opened from another screen gets type 1, the "creating" panel.
        int type = 3;
        CNMLACmnLog.outObjectMethod(3, this, "initPreviewPanel");
        if (views != null) {
            ErrorSourceHolder state = this.printState;
            if (state != null) {
                ScreenType screen = ViewUtil.currentScreen;
                if (state.xps) {
                    type = 5;
                } else if (state.tiff) {
                    type = 6;
                } else if (state.isFileMode() && (screen == ScreenType.ZOOM_PREVIEW_VIEW
                        || screen == ScreenType.DTC001_SELECT_DEVICE || screen == ScreenType.PRINT_SETTING_VIEW)) {
                    if (PreviewManager.getInstance().isActive() && !PreviewManager.getInstance().isPaused()) {
                        type = 0;
                    }
                } else {
                    // Only local sources show the "creating preview" text; other sources get an
                    // empty text so the creating panel appears without wording.
                    String text = ErrorSourceHolder.isLocalSource()
                            ? resources.getString(R.string.gl_CreatePreview) : "";
                    TextView textView = views.textCreating;
                    if (textView != null) {
                        textView.setText(text);
                    }
                    type = 1;
                }
                // Print buttons are refreshed without forcing before the panel switch, so their
                // visibility follows the current preview state.
                updatePrintButtons(false);
                updatePreviewPanel(type);
            }
        }
    }

    /**
     * Check if the current screen is the preview screen.
     *
     * @return true if the current screen is the preview screen
     */
    public boolean isPreviewScreen() {
        // Relies on stateManager, which onActivityCreated assigns; while the router reports the
        // remote UI this always answers false. Otherwise it checks the screen saved in
        // ViewUtil.currentScreen against the screens from which this fragment builds a new
        // preview.
        ScreenType screen = ViewUtil.currentScreen;
        if (stateManager.currentScreen == ScreenType.REMOTE_UI) {
            return false;
        }
        return screen == ScreenType.SCN007_PREVIEW_CAMERA
                || screen == ScreenType.SCN007_PREVIEW_LOCAL
                || screen == ScreenType.SCN007_PREVIEW_SCAN
                || screen == ScreenType.TOP001_TOP
                || screen == ScreenType.HOM003_SPLASH
                || screen == ScreenType.URL_SHARE
                || screen == ScreenType.DUMMY_VIEW;
    }

    /**
     * Update print button status.
     *
     * @param forced true to show the button regardless of the preview state.
     */
    public final void updatePrintButtons(boolean forced) {
        // The preview button is counted as available only when no preview is running (not active,
        // or active but paused) and the call is not forced. Forcing hides nothing in file mode but
        // disables the button: for example forced=true gives VISIBLE and disabled, while an
        // active, unpaused preview gives GONE and disabled.
        boolean active = PreviewManager.getInstance().isActive();
        boolean available;
        if (active && !PreviewManager.getInstance().isPaused() || forced) {
            available = false;
        } else {
            available = true;
        }
        int visibility = printState.isFileMode() && (available || forced) ? View.VISIBLE : View.GONE;
        // Exceptions are caught because views, or the button inside it, can be null before
        // onActivityCreated or after onDestroy; the failure is only logged.
        try {
            views.buttonPreview.setVisibility(visibility);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
        try {
            // The preview button can be enabled only when a default device is registered and the
            // source is not in restricted mode.
            boolean enabled = CNMLDeviceManager.getDefaultDevice() == null ? false : available;
            setPreviewButtonEnabled(!ErrorSourceHolder.instance.isRestrictedMode() ? enabled : false);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
    }

    /**
     * Refresh the preview image thumbnail.
     *
     * @param bitmap Image to be displayed.
     * @return true if the thumbnail was successfully updated.
     */
    public final boolean refreshPreviewThumbnail(Bitmap bitmap) {
        // Returns false when no bitmap or thumbnail view exists, when a file-mode source has no
        // active preview (the bitmap then goes to the pre-conversion image instead), or when a
        // local or active-preview bitmap has zero width or height; updatePartsState treats false
        // as a reason to retry once layout happens.
        CNMLACmnLog.outObjectMethod(3, this, "refreshPreviewThumbnail");
        boolean result = false;
        if (bitmap != null) {
            PreviewViews previewViews = this.views;
            if (previewViews != null) {
                ImageView imageView = previewViews.imageThumbnail;
                if (imageView == null) {
                    return false;
                }
                // Cleanup drawables before adding to the view.
                ViewUtil.releaseImage(imageView);
                // Non-local sources without an actively running file-mode preview take this
                // branch; they skip the size check, and in file mode with no active preview the
                // image goes to the "before conversion" view and the method reports false.
                if (!ErrorSourceHolder.isLocalSource()
                        && (!(printState.isFileMode() && PreviewManager.getInstance().isActive())
                        || PreviewManager.getInstance().isPaused())) {
                    if (printState.isFileMode() && !PreviewManager.getInstance().isActive()) {
                        ImageView before = this.views.imageCloudConvertBefore;
                        if (before != null) {
                            before.setImageBitmap(bitmap);
                        }
                        return result;
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Local sources and active file-mode previews need a non-empty bitmap; a zero
                    // dimension means the image is not ready, and false is returned so that a
                    // layout listener can try again.
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (width == 0 || height == 0) {
                        return result;
                    }
                    ErrorSourceHolder.instance.getPageCount();
                    imageView.setImageBitmap(bitmap);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Delete the global layout listener assigned to the view.
     *
     * @param view     View.
     * @param listener Event listener.
     */
    public void removeLayoutListener(ImageView view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Both arguments may be null, for example when no listener has been registered yet; the
        // call is then a no-op. Used so that at most one PreviewLayoutListener stays attached to
        // the thumbnail.
        if (view != null && listener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Keep the screen on.
     *
     * @param mode Mode passed to the service.
     */
    public void setKeepScreenOn(int mode) {
        // Informs the running service of the mode before setting the window flag; either step is
        // skipped when its service or activity is missing. startPreviewConversion passes mode 1,
        // and the flag is later released through the inherited releaseKeepScreenOn.
        Activity activity = getActivity();
        CNDEService service = ServiceLocator.getService();
        if (service != null) {
            service.updateState(mode);
        }
        if (activity != null) {
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception exception) {
                CNMLACmnLog.out(exception);
            }
        }
    }

    /**
     * Enables the preview button.
     *
     * @param enabled Enable to enable the preview button.
     */
    public void setPreviewButtonEnabled(boolean enabled) {
        // Any failure, such as views being null before onActivityCreated or after onDestroy, is
        // logged instead of thrown, so callers may use this at any point in the lifecycle.
        try {
            views.buttonPreview.setEnabled(enabled);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
    }

    /**
     * Enables the print settings button.
     *
     * @param enabled Enable to enable the print settings button.
     */
    public void setSettingButtonEnabled(boolean enabled) {
        // Like the other enable helpers, this logs rather than throws when the views are not
        // present.
        try {
            views.buttonSetting.setEnabled(enabled);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
    }

    /**
     * Enable the print settings area.
     *
     * @param enabled Enable to enable the print settings area.
     */
    public final void setPrintAreaEnabled(boolean enabled) {
        // printerDetail is the tappable print-setting summary; disabling it stops navigation to
        // the setting screen while a preview is being prepared. Failures when views are absent are
        // only logged.
        try {
            views.printerDetail.setEnabled(enabled);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
    }

    /**
     * Update the presenter view.
     */
    public void updatePresenterView() {
        // Lets the presenter redraw for its current state using the host activity; without a
        // presenter this is a no-op.
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            presenter.updateView(getActivity());
        }
    }

    /**
     * Show PDF password input dialog.
     *
     * @param activity Parent activity.
     * @return true if the dialog was shown.
     */
    public final boolean showPdfPasswordDialog(final Activity activity) {
        // Shows at most one password prompt, keyed by tag; returns false when there is no activity
        // or fragment manager or the prompt is already showing. The anonymous listener checks the
        // entered password against the first page of the first file and continues printing on
        // success.
        FragmentManager manager = ScreenRouter.instance.getManager();
        boolean shown = false;
        if (activity != null && manager != null && manager.findFragmentByTag("PRINT_PREVIEW_INPUT_PDF_PASSWORD") == null) {
            CNDECustomDialog.newInstanceById(new PdfPasswordDialogListener() {
                // Captured when the dialog opens and read again on dismissal, because the text
                // field lives inside the dialog's own view.
                private EditText userText = null;

                @Override
                public void onOpenDialog(String tag, AlertDialog dialog) {
                    if (tag == null) {
                        return;
                    }
                    if (tag.equals("PRINT_PREVIEW_INPUT_PDF_PASSWORD")) {
                        // The field is pre-filled with any password already stored for this
                        // source, so a retry after a wrong password starts from the last entry.
                        this.userText = (EditText) dialog.findViewById(R.id.preview01_edit_pdfpassword_DocumentPassword);
                        String password = ErrorSourceHolder.instance.getPdfPassword();
                        EditText text = this.userText;
                        if (text != null) {
                            text.setText(password);
                        }
                    }
                }

                @Override
                public void onDialogDismissed(String tag, int which) {
                    if (tag == null) {
                        return;
                    }
                    boolean flag = false;
                    if (tag.equals("PRINT_PREVIEW_INPUT_PDF_PASSWORD")) {
                        // which 1 verifies the entry: it needs a non-null password, a PDF source
                        // marked encrypted, a first file with a page 1, and PdfPasswordUtil.verify
                        // returning 0; any missing part counts as a wrong password.
                        if (which == 1) {
                            String password = null;
                            EditText text = this.userText;
                            if (text != null && text.getText() != null) {
                                password = this.userText.getText().toString();
                            }
                            ErrorSourceHolder state = ErrorSourceHolder.instance;
                            List<PrintItem> list;
                            PrintItem info;
                            PrintRequest file;
                            boolean success;
                            if (password != null && state.pdf && state.encrypted
                                    && (list = ErrorSourceHolder.getFileList()) != null && list.size() > 0
                                    && (info = list.get(0)) != null && info.getPageCount() > 0
                                    && (file = info.getPage(1)) != null
                                    && PdfPasswordUtil.verify(file.getPath(), password) == 0) {
                                success = true;
                            } else {
                                success = false;
                            }
                            // On a wrong password an error dialog is added unless one is already
                            // showing. Tracing flag: when the dialog was added it becomes true and
                            // the negation makes it false, so mClickedFlg ends true and taps stay
                            // locked while the error is shown; otherwise flag ends true and taps
                            // are released.
                            if (!success) {
                                CNDEPrintPreviewFragment fragment = CNDEPrintPreviewFragment.this;
                                FragmentManager errorManager = ScreenRouter.instance.getManager();
                                if (activity != null && errorManager != null
                                        && errorManager.findFragmentByTag("PRINT_PREVIEW_ALERT_PDF_PASSWORD_ERROR") == null) {
                                    CNDEAlertDialog.newInstanceById(new PasswordErrorListener(fragment, activity),
                                            R.string.ms_PDFPasswordIsIncorrect, R.string.gl_Ok, 0, true)
                                            .addFragmentAllowingStateLoss(errorManager, "PRINT_PREVIEW_ALERT_PDF_PASSWORD_ERROR");
                                    flag = true;
                                }
                                flag = !flag;
                            } else {
                                // A verified password is stored both in the source holder and in
                                // AppContextHolder before the screen is refreshed.
                                state.setPdfPassword(password);
                                AppContextHolder.pdfPassword = password;
                                ViewUtil.refreshScreen();
                                // The three automatic starts are tried in order and the first one
                                // returning true stops the chain; when all three return false,
                                // flag is set and taps are released.
                                if (!startAutoPrint() && !startNfcAutoPrint() && !startReturnedDirectPrint()) {
                                    flag = true;
                                }
                            }
                        } else if (which == 2) {
                            // which 2 ends any pending auto print; the initial flow (flowType 0)
                            // leaves through handleBack, and the assignment at the end still sets
                            // mClickedFlg to true afterwards. Other flows show the PDF file panel
                            // (type 4) and release taps.
                            finishAutoPrintNotify();
                            if (LaunchState.getInstance().flowType == 0) {
                                handleBack();
                            } else {
                                updatePreviewPanel(4);
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                    // flag true means the user may tap again; the inverse is stored because
                    // mClickedFlg true is the locked state.
                    mClickedFlg = !flag;
                }
            }, R.string.gl_PDFPasswordTitle, 0, R.string.gl_Ok, R.string.gl_Cancel,
                    R.layout.preview01_image_pdfpassword, true)
                    .addFragmentAllowingStateLoss(manager, "PRINT_PREVIEW_INPUT_PDF_PASSWORD");
            shown = true;
        }
        return shown;
    }

    /**
     * Display the preview image.
     */
    public void showPreviewImage() {
        // Picks one of three sources for the picture: rendered preview pages while a preview is
        // active and not paused, the selected file's first page for local sources, or a file-type
        // icon otherwise. Rendered images are requested from the default printer; a synchronous
        // result is shown at once and a later one arrives through printImageRequestFinishNotify.
        CNMLACmnLog.outObjectMethod(3, this, "showPreviewImage");
        CNMLACmnLog.outObjectMethod(3, this, "setCloudConvertBeforeImageVisible");
        boolean fileMode = printState.isFileMode();
        boolean notify = false;

        // Display the image before Cloud conversion when local.
        int visibility = fileMode && !PreviewManager.getInstance().isActive() ? View.VISIBLE : View.GONE;
        PreviewViews previewViews = this.views;
        if (previewViews != null) {
            ViewGroup base = previewViews.baseCloud;
            if (base != null) {
                base.setVisibility(visibility);
            }
        }
        boolean active = PreviewManager.getInstance().isActive();
        PrintRequest cache = null;
        if (active && !PreviewManager.getInstance().isPaused()) {
            try {
                // The placeholder stays visible while the current page has no rendered image;
                // errors from missing views are only logged so that the image request below still
                // runs.
                PreviewData data = PreviewManager.getInstance().data;
                if (data != null && PreviewManager.getInstance().isActive()
                        && !data.hasImage(CooperationState.currentPage)) {
                    this.views.imagePlaceholder.setVisibility(View.VISIBLE);
                } else {
                    this.views.imagePlaceholder.setVisibility(View.INVISIBLE);
                }
            } catch (Exception exception) {
                CNMLACmnLog.out(exception);
            }
            // Rendered pages are looked up only for PDF and Office sources, using the current page
            // number within the first preview file.
            List<PrintItem> files = FileListHolder.getPreviewList().items;
            if (files != null && files.size() > 0) {
                ErrorSourceHolder state = ErrorSourceHolder.instance;
                if (state.pdf || state.office) {
                    PrintItem file = files.get(0);
                    if (file != null) {
                        cache = file.getPage(CooperationState.currentPage);
                    }
                }
            }
            if (cache != null) {
                // Entries whose path is "dummyPath" get a generated dummy image instead of a
                // printer request.
                if ("dummyPath".equals(cache.getPath())) {
                    // Dummy images are displayed.
                    updatePartsState(DummyImageUtil.createDummy(), false);
                } else {
                    // A temporary BleDevice stands in when no default device is registered, so a
                    // preview image can still be requested.
                    CNMLPrinter printer = (BleDevice) CNMLDeviceManager.getDefaultDevice();
                    if (printer == null) {
                        printer = new BleDevice();
                    }
                    // The request is stored before asking the printer so that
                    // printImageRequestFinishNotify can match the result's key and ignore results
                    // of older requests.
                    currentPrintRequest = cache;
                    printer.setPrintImageRequestReceiver(this);
                    CNMLImage image = printer.requestPrintImage(cache.key, PrintSettingHolder.printSetting);
                    if (image != null) {
                        updatePartsState(image.getData(), false);
                    }
                }
            }
        } else if (ErrorSourceHolder.isLocalSource()) {
            List<PrintItem> files = FileListHolder.getCurrentList().items;
            if (files != null) {
                // Local sources keep one page per file, so the current page number selects a file:
                // with currentPage 3 the third file's first page is shown. A list with fewer files
                // leaves nothing to show.
                int index = CooperationState.currentPage - 1;
                if (ErrorSourceHolder.isLocalSource() && files.size() > index) {
                    // Local files can display the preview of the selected file.
                    PrintItem file = files.get(index);
                    if (file != null) {
                        cache = file.getPage(1);
                    }
                }
            }
            if (cache != null) {
                CNMLPrinter printer = (BleDevice) CNMLDeviceManager.getDefaultDevice();
                if (printer == null) {
                    printer = new BleDevice();
                }
                currentPrintRequest = cache;
                printer.setPrintImageRequestReceiver(this);
                CNMLImage image = printer.requestPrintImage(cache.key, PrintSettingHolder.printSetting);
                if (image != null) {
                    updatePartsState(image.getData(), false);
                }
            }
        } else {
            // Non-local sources without an active preview show a cloud icon for the "Cloud" source
            // and a generic preview icon otherwise.
            int icon = "Cloud".equals(printState.getSourceName()) ? R.drawable.ic_preview_cloud : R.drawable.ic_preview;
            PreviewViews current = this.views;
            if (current != null) {
                ViewUtil.setImageResource(current.imageCloudIcon, icon);
            }
            // When the current list has a file, its first page's file type picks the icon and the
            // print area stays enabled; the icon is null for unmapped types.
            List<PrintItem> files = FileListHolder.getCurrentList().items;
            if (files != null && files.size() > 0) {
                PrintItem file = files.get(0);
                if (file != null && file.getPageCount() > 0 && resources != null) {
                    updatePartsState(getFileTypeIcon(file.getPage(1).getFileType()), false);
                }
            } else {
                // With no loaded files the icon comes from the first shared URI for direct
                // file-mode sources, or from the first cached preview file otherwise;
                // updatePartsState is then forced, which keeps the print area disabled.
                Bitmap bitmap;
                if (printState.isFileMode() && ErrorSourceHolder.isDirectSource()) {
                    // Shared files.
                    List<Uri> sharedUris = AppContextHolder.sharedUris;
                    Uri uri;
                    if (sharedUris != null && sharedUris.size() > 0 && (uri = sharedUris.get(0)) != null) {
                        bitmap = getFileTypeIcon(CNMLFileUtil.pathToFileType(uri.getPath()));
                    } else {
                        bitmap = null;
                    }
                } else {
                    List<PrintItem> previewFiles;
                    PrintItem info;
                    if (printState.isFileMode() && !ErrorSourceHolder.isDirectSource()
                            && (previewFiles = CooperationState.previewFiles) != null && previewFiles.size() > 0
                            && (info = previewFiles.get(0)) != null) {
                        bitmap = getFileTypeIcon(CNMLFileUtil.pathToFileType(info.path));
                    } else {
                        bitmap = null;
                    }
                }
                updatePartsState(bitmap, true);
                // Office files get a one-time notice about the cloud size limit; sizeWarningShown
                // stops it from reappearing until FileSizeOverListener resets it.
                if (printState.office) {
                    if (NfcState.autoPrint) {
                        Analytics.start("nfcAutoPrinting");
                    }
                    getActivity();
                    CNMLACmnLog.outStaticMethod(3, ViewUtil.class.getName(), "openFileSize20mbOverDialog");
                    FragmentManager manager = ScreenRouter.instance.getManager();
                    // If the manager exists and no notice is showing, taps stay locked until the
                    // notice is dismissed, and this also holds when sizeWarningShown stops a new
                    // notice; without a manager, or while a notice is already showing, taps are
                    // released.
                    if (manager != null
                            && manager.findFragmentByTag("PRINT_PREVIEW_ALERT_OPEN_FILE_SIZE_20MB_OVER_TAG") == null) {
                        if (!sizeWarningShown) {
                            sizeWarningShown = true;
                            CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(new FileSizeOverListener(),
                                    R.string.gl_CloudMaxBytes, R.string.gl_Ok, 0, true);
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.add(dialog, "PRINT_PREVIEW_ALERT_OPEN_FILE_SIZE_20MB_OVER_TAG");
                            transaction.commitAllowingStateLoss();
                        }
                    } else {
                        mClickedFlg = false;
                        notify = true;
                    }
                    mClickedFlg = !notify;
                } else {
                    // Enable print settings.
                    setPrintAreaEnabled(true);
                }
            }
        }
    }

    /**
     * Set information from the print settings and update the screen display.
     */
    public void updatePrintSettingViews() {
        // Works in three stages: the settings button's label and size from the job execution mode,
        // the summary texts, icons and accessibility labels when a default device exists, and
        // finally the visibility of the print area. Each stage checks its own views, so a partial
        // view set is skipped rather than failing.
        String copies = "";
        try {
            PreviewViews previewViews = this.views;
            if (previewViews != null && previewViews.buttonSetting != null && resources != null) {
                CNMLPrintSetting setting = PrintSettingHolder.printSetting;
                String execMode;
                if (setting != null) {
                    // The label is replaced only when both the stored mode and its formatted text
                    // are non-empty, so an unknown mode keeps the previous label.
                    execMode = setting.getValue("JobExecMode");
                    // If PrintSetting has a valid type, the button label is set.
                    if (!CNMLJCmnUtil.isEmpty(execMode)) {
                        String label = PrintSettingFormatter.formatJobExecMode(execMode);
                        if (!CNMLJCmnUtil.isEmpty(label)) {
                            this.views.buttonSetting.setText(label);
                        }
                    }
                } else {
                    execMode = "";
                }
                // "Secured" mode uses a wider button; the size is applied only when both
                // dimensions are positive and the button has layout params.
                int defaultWidth = resources.getDimensionPixelSize(R.dimen.preview01_img_printerArea_printButton_width);
                int buttonHeight = resources.getDimensionPixelSize(R.dimen.preview01_img_printerArea_printButton_height);
                ViewGroup.LayoutParams params = this.views.buttonSetting.getLayoutParams();
                if ("Secured".equals(execMode)) {
                    defaultWidth = resources.getDimensionPixelSize(R.dimen.preview01_img_printerArea_printButton_secured_width);
                }
                if (defaultWidth > 0 && buttonHeight > 0 && params != null) {
                    params.width = defaultWidth;
                    params.height = buttonHeight;
                    this.views.buttonSetting.setLayoutParams(params);
                }
            }
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        int printAreaVisibility;
        // Without a default device the summary and divider become INVISIBLE rather than GONE, so
        // the layout keeps its space; the surrounding printer area is shown in every case.
        if (device == null) {
            printAreaVisibility = View.INVISIBLE;
        } else {
            PreviewViews preview = this.views;
            boolean isScreen = isPreviewScreen();
            if (preview != null) {
                TextView textSize = preview.textSize;
                // All six summary views must exist before any of them is made visible;
                // linearDetail is not part of this check.
                if (textSize != null && preview.textCopies != null && preview.textPage != null
                        && preview.imageMode != null && preview.imageStaple != null && preview.imageUser != null) {
                    textSize.setVisibility(View.VISIBLE);
                    preview.textCopies.setVisibility(View.VISIBLE);
                    preview.textPage.setVisibility(View.VISIBLE);
                    preview.imageMode.setVisibility(View.VISIBLE);
                    preview.imageStaple.setVisibility(View.VISIBLE);
                    preview.imageUser.setVisibility(View.VISIBLE);
                    preview.linearDetail.setVisibility(View.VISIBLE);
                    ErrorSourceHolder state = ErrorSourceHolder.instance;
                    Context context = AppContextHolder.context;
                    if (context != null && context.getResources() != null) {
                        ArrayList<String> leftList = new ArrayList<>();
                        ArrayList<String> rightList = new ArrayList<>();
                        CNMLPrintSetting setting = PrintSettingHolder.printSetting;
                        if (setting != null) {
                            // The text view shows the setting's formatted value, while the
                            // accessibility list prefers the page-size label when formatPageSize
                            // returns one.
                            String pageSize = PrintSettingFormatter.formatSetting("PageSize", setting.getValue("PageSize"));
                            if (pageSize != null) {
                                preview.textSize.setText(pageSize);
                            }
                            String pageSizeLabel = PrintSettingFormatter.formatPageSize(setting.getValue("PageSize"));
                            if (!CNMLJCmnUtil.isEmpty(pageSizeLabel)) {
                                pageSize = pageSizeLabel;
                            }
                            // A numeric copy count is put into the gl_Copies format, so "2" gives
                            // that string filled with 2; a non-numeric value is logged and both
                            // the text and the label stay empty, and a null or empty value shows
                            // nothing.
                            String copiesValue = setting.getValue("Copies");
                            String copiesLabel;
                            if (copiesValue != null && !"".equals(copiesValue)) {
                                String label = "";
                                try {
                                    int count = Integer.parseInt(copiesValue);
                                    String format = AppContextHolder.context.getString(R.string.gl_Copies);
                                    label = String.format(format, Integer.valueOf(count));
                                    copies = String.format(format, Integer.valueOf(count));
                                } catch (NumberFormatException exception) {
                                    CNMLACmnLog.out(exception);
                                }
                                copiesLabel = copies;
                                copies = label;
                            } else {
                                copiesLabel = "";
                            }
                            preview.textCopies.setText(copies);
                            // On preview screens the range always reads as "All"; elsewhere the
                            // range is formatted from the setting, and ViewUtil.formatRange builds
                            // the spoken label from it.
                            String range = AppContextHolder.context.getString(R.string.PrintRange_All);
                            String rangeLabel;
                            if (!isScreen) {
                                range = state.formatPrintRange(setting, true);
                                rangeLabel = ViewUtil.formatRange(range);
                            } else {
                                rangeLabel = range;
                            }
                            String rangeText = AppContextHolder.context.getString(R.string.printRange_withColon) + range;
                            preview.textPage.setText(rangeText);
                            String colorMode = setting.getValue("ColorMode");
                            String duplex = setting.getValue("Duplex");
                            String staple = setting.getValue("Staple");
                            String numberUpInDocument = setting.getValue("NumberUpInDocument");
                            String userManagement = setting.getValue("UserManagement");
                            int mode;
                            // "Color" gives mode 1 and "AutoColor" mode 3; any other value, null
                            // included, counts as mono (mode 2).
                            if ("Color".equals(colorMode)) {
                                mode = 1;
                            } else if ("AutoColor".equals(colorMode)) {
                                mode = 3;
                            } else {
                                mode = 2;
                            }
                            // Both long-edge and short-edge duplex count as two-sided; any other
                            // value is one-sided.
                            boolean isDuplex = "DuplexLongEdge".equals(duplex) || "DuplexShortEdge".equals(duplex);
                            boolean hasStaple;
                            boolean hasStapleless;
                            // Staple and stapleless are exclusive: a staple value of TRUE wins,
                            // and only otherwise is STAPLELESS checked.
                            if (CNMLPrintSettingStapleType.TRUE.equals(staple)) {
                                hasStaple = true;
                                hasStapleless = false;
                            } else {
                                hasStaple = false;
                                hasStapleless = CNMLPrintSettingStapleType.STAPLELESS.equals(staple);
                            }
                            // Only the exact value "1UP" counts as one page per sheet; a null or
                            // empty value therefore picks the 2-up icons, while the label list
                            // below adds the N-up entry only for non-empty values.
                            boolean is1Up = "1UP".equals(numberUpInDocument);
                            boolean managementUserAuthentication;
                            boolean managementJobAccount;
                            // Job accounting and user authentication are exclusive; job accounting
                            // is checked first.
                            if ("ManagementJobAccount".equals(userManagement)) {
                                managementUserAuthentication = false;
                                managementJobAccount = true;
                            } else {
                                managementUserAuthentication = "ManagementUserAuthentication".equals(userManagement);
                                managementJobAccount = false;
                            }
                            // The mode icon combines colour, sides and N-up: for example "Color"
                            // with "DuplexLongEdge" and "1UP" gives the colour two-sided icon.
                            // Auto colour, one-sided and 1-up keeps the default icon.
                            int modeImage = R.drawable.ic_preview_auto_1side;
                            if (mode == 1) {
                                modeImage = isDuplex
                                        ? is1Up ? R.drawable.ic_preview_clr_2side : R.drawable.ic_preview_clr_2side_2up
                                        : is1Up ? R.drawable.ic_preview_clr_1side : R.drawable.ic_preview_clr_1side_2up;
                            } else if (mode == 2) {
                                modeImage = isDuplex
                                        ? is1Up ? R.drawable.ic_preview_bw_2side : R.drawable.ic_preview_bw_2side_2up
                                        : is1Up ? R.drawable.ic_preview_bw_1side : R.drawable.ic_preview_bw_1side_2up;
                            } else if (mode == 3) {
                                if (isDuplex) {
                                    modeImage = is1Up ? R.drawable.ic_preview_auto_2side : R.drawable.ic_preview_auto_2side_2up;
                                } else if (!is1Up) {
                                    modeImage = R.drawable.ic_preview_auto_1side_2up;
                                }
                            }
                            // Staple icons exist for 2-up one- and two-sided layouts; while a
                            // mode-1 preview of an Office file, or of a PDF on a phone, is active
                            // the plain 2-up icon is used instead.
                            int stapleImage = R.drawable.ic_preview_stpl;
                            if (hasStaple) {
                                if (!is1Up) {
                                    stapleImage = isDuplex ? R.drawable.ic_preview_stpl_2up_2side
                                            : R.drawable.ic_preview_stpl_2up_1side;
                                    if (PreviewManager.getInstance().isActive() && (PreviewManager.getInstance().getMode() == 1
                                            && (state.office || state.pdf && !ViewUtil.isTablet()))) {
                                        stapleImage = R.drawable.ic_preview_stpl_2up;
                                    }
                                }
                            } else if (hasStapleless) {
                                if (is1Up) {
                                    stapleImage = R.drawable.ic_preview_ecostpl;
                                } else {
                                    stapleImage = isDuplex ? R.drawable.ic_preview_ecostpl_2up_2side
                                            : R.drawable.ic_preview_ecostpl_2up_1side;
                                    if (PreviewManager.getInstance().isActive() && PreviewManager.getInstance().getMode() == 1
                                            && (state.office || state.pdf && !ViewUtil.isTablet())) {
                                        stapleImage = R.drawable.ic_preview_ecostpl_2up;
                                    }
                                }
                            }
                            // The user icon defaults to the 1-up ID icon, which job accounting
                            // keeps for 1-up layouts; user authentication has its own 1-up and
                            // 2-up icons.
                            int userImage = R.drawable.ic_preview_id_1up;
                            if (managementJobAccount) {
                                if (!is1Up) {
                                    userImage = R.drawable.ic_preview_id_2up;
                                }
                            } else if (managementUserAuthentication) {
                                userImage = is1Up ? R.drawable.ic_preview_user_1up : R.drawable.ic_preview_user_2up;
                            }
                            // Each icon is released before being set; the staple and user icons
                            // are set only when those options apply, so they stay empty otherwise.
                            ViewUtil.releaseImage(preview.imageMode);
                            ViewUtil.setImageResource(preview.imageMode, modeImage);
                            ViewUtil.releaseImage(preview.imageStaple);
                            if (hasStaple || hasStapleless) {
                                ViewUtil.setImageResource(preview.imageStaple, stapleImage);
                            }
                            ViewUtil.releaseImage(preview.imageUser);
                            if (managementJobAccount || managementUserAuthentication) {
                                ViewUtil.setImageResource(preview.imageUser, userImage);
                            }
                            // Both lists begin with the same heading and are handed to
                            // ViewUtil.setLabels for the two detail areas; the right list gets an
                            // entry only for settings that hold a value.
                            leftList.add(AppContextHolder.context.getString(R.string.gl_sr_ShowPrintSetting));
                            leftList.add(pageSize);
                            leftList.add(copiesLabel);
                            leftList.add(AppContextHolder.context.getString(R.string.PrintRange));
                            leftList.add(rangeLabel);
                            rightList.add(AppContextHolder.context.getString(R.string.gl_sr_ShowPrintSetting));
                            rightList.add(AppContextHolder.context.getString(R.string.ColorMode));
                            if (mode == 1) {
                                rightList.add(AppContextHolder.context.getString(R.string.Color));
                            } else if (mode == 2) {
                                rightList.add(AppContextHolder.context.getString(R.string.Mono));
                            } else if (mode == 3) {
                                rightList.add(AppContextHolder.context.getString(R.string.AutoColor));
                            }
                            // Duplex is listed only when active; staple is listed as on,
                            // eco-staple or off whenever a staple value exists.
                            if (!CNMLJCmnUtil.isEmpty(duplex) && isDuplex) {
                                rightList.add(AppContextHolder.context.getString(R.string.Duplex));
                            }
                            if (!CNMLJCmnUtil.isEmpty(staple)) {
                                rightList.add(AppContextHolder.context.getString(R.string.Staple));
                                if (hasStaple) {
                                    rightList.add(AppContextHolder.context.getString(R.string.Staple_On));
                                } else if (hasStapleless) {
                                    rightList.add(AppContextHolder.context.getString(R.string.EcoStaple_On));
                                } else {
                                    rightList.add(AppContextHolder.context.getString(R.string.Staple_Off));
                                }
                            }
                            // N-up is listed only when set to something other than "1UP"; user
                            // management lists the active method, or "off" when set to anything
                            // else.
                            if (!CNMLJCmnUtil.isEmpty(numberUpInDocument) && !is1Up) {
                                rightList.add(AppContextHolder.context.getString(R.string.gl_sr_Nup));
                            }
                            if (!CNMLJCmnUtil.isEmpty(userManagement)) {
                                rightList.add(AppContextHolder.context.getString(R.string.UserManagement));
                                if (managementJobAccount) {
                                    rightList.add(AppContextHolder.context.getString(R.string.ManagementJobAccount));
                                } else if (managementUserAuthentication) {
                                    rightList.add(AppContextHolder.context.getString(R.string.ManagementUserAuthentication));
                                } else {
                                    rightList.add(AppContextHolder.context.getString(R.string.ManagementOff));
                                }
                            }
                            ViewUtil.setLabels(preview.printerDetail, leftList);
                            ViewUtil.setLabels(preview.linearDetail, rightList);
                        }
                    }
                }
            }
            // With a default device present the detail area is shown, whether or not the summary
            // could be filled.
            printAreaVisibility = View.VISIBLE;
        }
        PreviewViews preview = this.views;
        if (preview != null) {
            LinearLayout printerDetail = preview.printerDetail;
            if (printerDetail != null) {
                printerDetail.setVisibility(printAreaVisibility);
            }
            View divider = this.views.viewDivider;
            if (divider != null) {
                divider.setVisibility(printAreaVisibility);
            }
            LinearLayout printerAreaLayout = this.views.printerAreaLayout;
            if (printerAreaLayout != null) {
                printerAreaLayout.setVisibility(View.VISIBLE);
            }
        }
        // The summary is made tappable at the end of every update; failures when views are missing
        // are only logged.
        try {
            this.views.printerDetail.setClickable(true);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
    }

    /**
     * Start printing automatically when started by another application with the auto print parameter.
     *
     * @return true if the print button was not handled.
     */
    public final boolean startAutoPrint() {
        // Runs only when the app was launched by another application (flowType 2) with AutoPrint
        // "1", is on the top screen, has a default device and has loaded files; it then simulates
        // a tap on the print button. previewPresenter must exist by this point.
        if (LaunchState.getInstance().flowType == 2 && "1".equals(LaunchState.getInstance().params.get("AutoPrint"))
                && ViewUtil.currentScreen == ScreenType.TOP001_TOP
                && CNMLDeviceManager.getDefaultDevice() != null) {
            List<PrintItem> files = FileListHolder.getCurrentList().items;
            if (files != null && files.size() > 0) {
                // The return is the inverse of handleClick, following the tap-lock convention
                // where true keeps taps locked.
                return !previewPresenter.handleClick(R.id.preview01_text_printerArea_printButton, getActivity());
            }
        }
        return false;
    }

    /**
     * Start printing automatically for NFC auto print.
     *
     * @return true if the print button was not handled.
     */
    public final boolean startNfcAutoPrint() {
        // NFC auto print needs only the NFC flag, a default device and loaded files; the analytics
        // event is recorded and flushed before the simulated print tap.
        if (NfcState.autoPrint && CNMLDeviceManager.getDefaultDevice() != null) {
            List<PrintItem> files = FileListHolder.getCurrentList().items;
            if (files != null && files.size() > 0) {
                AnalyticsLogger.setEvent(112);
                AnalyticsLogger.flush();
                return !previewPresenter.handleClick(R.id.preview01_text_printerArea_printButton, getActivity());
            }
        }
        return false;
    }

    @Override
    public boolean beforeSwitchFragment() {
        // Stops background work before the screen changes. The task's callback is removed before
        // the future is cancelled, so a completion racing with the cancel cannot call back into
        // this fragment.
        super.beforeSwitchFragment();
        Analytics.end("printPreviewCreating");
        PreviewPrepareTask task = this.previewTask;
        if (task != null) {
            task.callback = null;
            // prepareFuture is set together with previewTask in onActivityCreated, so it is
            // present whenever the task is.
            prepareFuture.cancel(true);
            this.previewTask = null;
            prepareFuture = null;
        }
        // Preview cleanup.
        PreviewManager.getInstance().setListener(null);
        CNMLPrintImageCreator creator = CNMLPrintImageCreator.getInstance();
        creator.setReceiver(null);
        creator.cancelAll();
        previewBitmap = null;
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            FragmentActivity activity = getActivity();
            // The activity's flags are reset and the presenter released; returning true allows the
            // switch to proceed.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).resetFlags();
            }
            presenter.release();
            this.previewPresenter = null;
        }
        return true;
    }

    /**
     * Stop reference preview conversion and create the preview online.
     */
    public void stopPreviewConversion() {
        // Applies only in file mode on devices DeviceTypeUtil does not support; preview data is
        // created first when missing, and only a CloudPrintJob is switched to online creation.
        if (!DeviceTypeUtil.isSupported() && ErrorSourceHolder.instance.isFileMode()) {
            if (PreviewManager.getInstance().data == null) {
                createPrintJob();
            }
            PreviewData data = PreviewManager.getInstance().data;
            if (data != null && data instanceof CloudPrintJob) {
                ((CloudPrintJob) data).setOnlineCreate(true);
            }
        }
    }

    /**
     * Start printing when returning from the Direct connection confirmation.
     *
     * @return true if the print button was not handled.
     */
    public final boolean startReturnedDirectPrint() {
        // returnedFromDirect is a one-shot marker set by onActivityCreated; it is cleared whenever
        // it was set, even if no device or files made printing impossible.
        boolean returned = this.returnedFromDirect;
        boolean result = false;
        if (returned) {
            List<PrintItem> files;
            if (CNMLDeviceManager.getDefaultDevice() != null && (files = FileListHolder.getCurrentList().items) != null
                    && files.size() > 0) {
                result = !previewPresenter.handleClick(R.id.preview01_text_printerArea_printButton, getActivity());
            } else {
                result = false;
            }
            this.returnedFromDirect = false;
        }
        return result;
    }

    @Override
    public void onFilesChosen(FileChooserFragment chooser, ArrayList<PreviewItem<?>> list, URI uri, int index) {
        // Choosing files only releases the tap lock; the chosen list is not processed here.
        mClickedFlg = false;
    }

    /**
     * Start reference preview conversion.
     *
     * @return true if preview creation has been completed.
     */
    public boolean startPreviewConversion() {
        // The screen is kept on even when no preview data exists, in which case the method returns
        // false and nothing starts.
        setKeepScreenOn(1);
        PreviewManager manager = PreviewManager.getInstance();
        PreviewData data = manager.data;
        boolean ready = false;
        if (data != null) {
            // Everything runs under the data's monitor, the same one createPrintJob holds while
            // binding, so binding and reloading do not interleave.
            synchronized (data) {
                manager.data.bindTo(manager);
                System.gc();
                // When a reload is needed, cloud page entries return to state 0 under the page
                // list's own lock, a Genie job releases its resources, and the manager restarts;
                // if the data is still not ready the load is cancelled.
                if (manager.data.needsReload()) {
                    PreviewData current = manager.data;
                    if (current instanceof CloudPrintJob) {
                        PageList pageList = ((CloudPrintJob) current).pageList;
                        if (pageList != null) {
                            synchronized (pageList) {
                                for (PageList.PageEntry entry : pageList.items) {
                                    entry.state = 0;
                                }
                            }
                        }
                    } else if (current instanceof GeniePrintJob) {
                        ((GeniePrintJob) current).release();
                    }
                    // Perform load processing again.
                    manager.startPrint();
                    ready = manager.data.isReady();
                    if (!ready) {
                        manager.data.cancelLoad();
                    }
                }
                // Data that needed no reload, or whose reload did not leave it ready, is started;
                // true is returned only when the reload completed immediately.
                if (!ready) {
                    manager.data.start();
                }
            }
        }
        return ready;
    }

    /**
     * Check if the page size has changed.
     *
     * @param device Printer information.
     * @return true if the page size has changed.
     */
    public final boolean checkPageSizeChanged(@Nullable CNMLDevice device) {
        // A missing device resets the stored size to 0 by 0 and reports a change. Otherwise the
        // size is that of the first page to print, or 0 by 0 for PDF direct print; the new size is
        // stored whenever it differs from the old.
        boolean changed = true;
        if (device == null) {
            ErrorSourceHolder state = this.printState;
            state.pageWidth = 0;
            state.pageHeight = 0;
            return true;
        }
        int width;
        int height;
        if (!device.isUsePDFDirectPrint()) {
            CNMLPrintSetting setting = PrintSettingHolder.printSetting;
            int start = 1;
            try {
                // A missing or non-numeric "PrintRangeFrom" makes parseInt throw
                // NumberFormatException, and the first page is used.
                start = Integer.parseInt(setting.getValue("PrintRangeFrom"));
            } catch (NumberFormatException exception) {
                // The first page is used.
            }
            CNMLPrintableRawDataLayouter.RawDataLayoutItem item = new CNMLPrintableRawDataLayouter(setting,
                    true).getRawDataLayoutItem(start);
            if (item != null) {
                width = item.getWidth();
                height = item.getHeight();
            } else {
                height = 0;
                width = 0;
            }
        } else {
            height = 0;
            width = 0;
        }
        ErrorSourceHolder state = this.printState;
        // Example: stored 0 by 0 and a layout of 100 by 200 reports a change and stores the new
        // size; a second call with the same layout reports no change.
        if (state.pageWidth == width && state.pageHeight == height) {
            changed = false;
        } else {
            state.pageWidth = width;
            state.pageHeight = height;
        }
        return changed;
    }

    /**
     * Update print settings/preview state.
     *
     * @param bitmap Preview image.
     * @param forced true to keep the print area disabled.
     */
    public final void updatePartsState(Bitmap bitmap, boolean forced) {
        // Stores the bitmap, shows it, and then refreshes the page counter, panel and buttons. If
        // the thumbnail cannot be shown yet, a PreviewLayoutListener is attached to retry after
        // the next layout.
        CNMLACmnLog.outObjectMethod(3, this, "updatePartsState");
        PreviewViews previewViews = this.views;
        if (previewViews != null && this.printState != null) {
            this.previewBitmap = bitmap;
            if (previewViews.imageThumbnail != null && bitmap != null && !refreshPreviewThumbnail(bitmap)) {
                CNMLACmnLog.outObjectMethod(3, this, "settingGlobalLayoutListener");
                PreviewViews current = this.views;
                if (current != null) {
                    ImageView imageView = current.imageThumbnail;
                    if (imageView != null && imageView.getViewTreeObserver() != null) {
                        // Any older listener is removed before the new one is added, so only one
                        // retry listener stays registered.
                        removeLayoutListener(imageView, layoutListener);
                        layoutListener = new PreviewLayoutListener(this, imageView);
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    }
                }
            }
            ErrorSourceHolder state = this.printState;
            Context context = AppContextHolder.context;
            boolean enabled = true;
            String pageText;
            // The page counter shows only while the preview is not paused and either the source is
            // not in file mode or a preview is active; otherwise it is blank.
            if (context != null && !PreviewManager.getInstance().isPaused()
                    && (!state.isFileMode() || PreviewManager.getInstance().isActive())) {
                int current = CooperationState.currentPage;
                int total;
                // Total pages come from the source holder during an active preview and from the
                // sum over the current list for local sources. Example: files of 2, 1 and 4 pages
                // on page 2 show 2 of 7.
                if (PreviewManager.getInstance().isActive()) {
                    total = state.getPageCount();
                } else if (ErrorSourceHolder.isLocalSource()) {
                    List<PrintItem> files = FileListHolder.getCurrentList().items;
                    if (files != null && files.size() > 0) {
                        total = 0;
                        for (PrintItem file : files) {
                            if (file != null) {
                                total += file.getPageCount();
                            }
                        }
                    } else {
                        total = 0;
                    }
                } else {
                    total = 0;
                }
                pageText = String.format(AppContextHolder.context.getString(R.string.gl_PrintPageTotal),
                        Integer.valueOf(current), Integer.valueOf(total));
            } else {
                pageText = "";
            }
            TextView textPageCount = this.views.textPageCount;
            if (textPageCount != null) {
                textPageCount.setText(pageText);
            }
            try {
                this.views.textPageCount.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                CNMLACmnLog.out(exception);
            }
            PreviewViews current = this.views;
            if (current != null && resources != null) {
                try {
                    ViewGroup base = current.baseCloud;
                    // The cloud base gets fixed portrait dimensions anchored bottom-centre; a
                    // missing dimension resource is logged.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            resources.getDimensionPixelSize(R.dimen.preview01_image_cloudbase_width_port),
                            resources.getDimensionPixelSize(R.dimen.preview01_image_cloudbase_height));
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    base.setLayoutParams(params);
                } catch (Resources.NotFoundException exception) {
                    CNMLACmnLog.out(exception);
                }
            }
            // Print buttons are updated only in file mode, where the preview button exists.
            if (this.printState.isFileMode()) {
                updatePrintButtons(forced);
            }
            // File-mode sources without a running preview show the cloud panel (3); others show
            // XPS (5), TIFF (6) or the preview itself (0).
            if (this.printState.isFileMode()
                    && (!PreviewManager.getInstance().isActive() || PreviewManager.getInstance().isPaused())) {
                updatePreviewPanel(3);
            } else {
                ErrorSourceHolder holder = this.printState;
                updatePreviewPanel(holder.xps ? 5 : holder.tiff ? 6 : 0);
            }
            setPrintAreaEnabled(!forced);
            PreviewPresenter presenter = this.previewPresenter;
            // The presenter is redrawn while sending (102), or while printing (101) when the print
            // is not automatic.
            if (presenter != null && (!PrintFlags.autoPrint && presenter.getState() == 101
                    || this.previewPresenter.getState() == 102)) {
                this.previewPresenter.updateView(getActivity());
            }
            // enabled never changes, so the button depends only on a default device, the forced
            // flag, and restricted mode, which disables it on phones but not on tablets.
            boolean settingEnabled = CNMLDeviceManager.getDefaultDevice() == null || forced ? false : enabled;
            setSettingButtonEnabled(!ErrorSourceHolder.instance.isRestrictedMode() || ViewUtil.isTablet()
                    ? settingEnabled : false);
        }
    }

    @Override
    public ScreenType getFragmentType() {
        // The screen type comes from the router's current screen rather than from this fragment.
        CNMLACmnLog.outStaticMethod(3, CNDEPrintPreviewFragment.class.getName(), "getFragmentType");
        return ScreenRouter.instance.currentScreen;
    }

    /**
     * Update preview panel.
     *
     * @param type Panel type.
     */
    public final void updatePreviewPanel(int type) {
        // Shows one of four layouts: 0 the preview, 1 the "creating" panel, 2 the file panel after
        // stopping any running preview, 3 the cloud panel, 4 to 6 the file panel with a PDF, XPS
        // or TIFF icon; any other value hides all four.
        CNMLACmnLog.outObjectMethod(3, this, "updatePreviewPanel");
        CNMLACmnLog.outObjectInfo(2, this, "updatePreviewPanel", "previewPanelType=" + type);
        int previewVisibility = View.INVISIBLE;
        int creatingVisibility = View.VISIBLE;
        int fileVisibility;
        int cloudVisibility;
        switch (type) {
            case 0:
                fileVisibility = View.INVISIBLE;
                cloudVisibility = View.INVISIBLE;
                previewVisibility = View.VISIBLE;
                creatingVisibility = View.INVISIBLE;
                break;
            case 1:
                fileVisibility = View.INVISIBLE;
                cloudVisibility = View.INVISIBLE;
                break;
            case 2: {
                PreviewManager manager = PreviewManager.getInstance();
                // A preview still loading or active is finished as page 1 with result 202 for mode
                // 1, or 1 otherwise; both values are non-zero, so notifyPrintFinish takes its
                // failure path before the manager is cleared.
                if (!manager.isLoading() && !manager.isActive()) {
                    cloudVisibility = View.INVISIBLE;
                    fileVisibility = View.VISIBLE;
                    creatingVisibility = View.INVISIBLE;
                    break;
                }
                notifyPrintFinish(manager.getMode(), 1, null, manager.getMode() == 1 ? 202 : 1, false);
                manager.clear();
                cloudVisibility = View.INVISIBLE;
                fileVisibility = View.VISIBLE;
                creatingVisibility = View.INVISIBLE;
                break;
            }
            case 3:
                fileVisibility = View.INVISIBLE;
                cloudVisibility = View.VISIBLE;
                creatingVisibility = View.INVISIBLE;
                break;
            case 4:
            case 5:
            case 6: {
                int fileIcon = R.drawable.ic_common_thumbnail_pdf;
                if (type == 5) {
                    fileIcon = R.drawable.ic_common_thumbnail_xps;
                } else if (type == 6) {
                    fileIcon = R.drawable.ic_common_thumbnail_tiff;
                }
                PreviewViews previewViews = this.views;
                if (previewViews != null) {
                    ViewUtil.setImageResource(previewViews.imageFile, fileIcon);
                }
                setPrintAreaEnabled(true);
                // TIFF mode keeps the settings button enabled; otherwise the file panel disables
                // it.
                if (AppContextHolder.tiffMode) {
                    setSettingButtonEnabled(true);
                    cloudVisibility = View.INVISIBLE;
                    fileVisibility = View.VISIBLE;
                    creatingVisibility = View.INVISIBLE;
                    break;
                }
                setSettingButtonEnabled(false);
                cloudVisibility = View.INVISIBLE;
                fileVisibility = View.VISIBLE;
                creatingVisibility = View.INVISIBLE;
                break;
            }
            default:
                fileVisibility = View.INVISIBLE;
                cloudVisibility = View.INVISIBLE;
                creatingVisibility = View.INVISIBLE;
                break;
        }
        try {
            // Failures from missing layouts are logged, leaving the visibility unchanged.
            this.views.layoutPreview.setVisibility(previewVisibility);
            this.views.layoutCreating.setVisibility(creatingVisibility);
            this.views.layoutFile.setVisibility(fileVisibility);
            this.views.layoutCloud.setVisibility(cloudVisibility);
        } catch (Exception exception) {
            CNMLACmnLog.out(exception);
        }
    }

    @Override
    @RequiresApi(api = 29)
    public boolean isClosedWifiInterrupt() {
        // A Wi-Fi request still pending when the screen is interrupted is cancelled and the
        // session marked as failed; this always answers false.
        WifiChangeState state = wifiState;
        if (state == WifiChangeState.REQUEST || state == WifiChangeState.CONNECTING) {
            wifiState = WifiChangeState.STOP;
            WifiUtil.cancelWifiRequest(AppContextHolder.context);
            SessionManager.getInstance().setStatus(WifiStatus.ERROR);
        }
        return false;
    }

    /**
     * Handle the back operation.
     */
    public final void handleBack() {
        // Without a presenter the call does nothing, leaving mClickedFlg as the caller set it.
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter == null) {
            return;
        }
        // In state 100, a non-file source or an active preview, unless XPS or TIFF, asks before
        // discarding the preview; if the dialog cannot be shown or already is, taps are released.
        if (presenter.getState() == 100) {
            if (!this.printState.isFileMode() || PreviewManager.getInstance().isActive()) {
                ErrorSourceHolder state = this.printState;
                if (!state.xps && !state.tiff) {
                    CNMLACmnLog.outObjectMethod(2, this, "openDialog");
                    FragmentManager manager = ScreenRouter.instance.getManager();
                    if (manager != null && manager.findFragmentByTag("PRINT_PREVIEW_CONFIRM_CLEAR_IMAGE_TAG") == null) {
                        CNDEAlertDialog.newInstanceById(new ClearPreviewListener(), R.string.gl_ClearPreviewImage,
                                R.string.gl_Ok, R.string.gl_Cancel, false)
                                .addFragmentAllowingStateLoss(manager, "PRINT_PREVIEW_CONFIRM_CLEAR_IMAGE_TAG");
                        return;
                    }
                    mClickedFlg = false;
                    return;
                }
            }
            // File-mode sources without an active preview, and XPS or TIFF, clear and go back
            // without asking.
            clearPreviewAndBack();
        } else {
            // In other presenter states the presenter handles the back key and taps are released.
            this.previewPresenter.onBackKey(getActivity());
            mClickedFlg = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outStaticMethod(3, CNDEPrintPreviewFragment.class.getName(), "onActivityCreated");
        // A device waiting to be registered is added to the registry; a Direct device with an
        // address also has its details saved and an explanation dialog shown, with taps locked
        // until that dialog is dismissed.
        CNMLDevice pending = AppContextHolder.pendingDevice;
        boolean changed = false;
        boolean reset = true;
        if (pending != null) {
            // Only Direct connection information will be registered.
            if (pending instanceof BleDevice) {
                BasePrinter device = (BleDevice) pending;
                if ("Direct".equals(device.getConnectionType()) && !CNMLJCmnUtil.isEmpty(device.getAddress())) {
                    SharedPreferences directPref = AppContextHolder.context.getSharedPreferences("DirectConnectingDevice",
                            Context.MODE_PRIVATE);
                    HashMap<String, String> devInfo = pending.getMap();
                    SharedPreferences.Editor edit = directPref.edit();
                    if (edit != null) {
                        boolean stored = false;
                        for (Map.Entry<String, String> entry : devInfo.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (key != null && value != null) {
                                edit.putString(entry.getKey(), entry.getValue());
                                stored = true;
                            }
                        }
                        // Apply only when there is a change.
                        if (stored) {
                            // Changes are committed only if at least one entry had both a key and
                            // a value.
                            edit.commit();
                        }
                    }
                    setClickedFlg(true);
                    CNMLACmnLog.outObjectMethod(2, this, "showExplainDisconnectDirectConnectionDialog");
                    FragmentManager manager = ScreenRouter.instance.getManager();
                    if (manager != null && manager.findFragmentByTag("DIRECT_CONNECT_DEVICE_REGISTERED") == null) {
                        CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(new DirectDisconnectionListener(),
                                R.string.ms_DirectDisconnection, R.string.gl_Ok, 0, true);
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(dialog, "DIRECT_CONNECT_DEVICE_REGISTERED");
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
            AppContextHolder.registerDevice(pending);
            AppContextHolder.pendingDevice = null;
            AnalyticsLogger.logDeviceRegistered();
        }

        // Return from the Direct connection confirmation screen.
        if (SessionManager.getInstance().returnPending) {
            CNMLDevice pendingDevice = SessionManager.getInstance().pendingDevice;
            CNMLDevice currentDevice = CNMLDeviceManager.getDefaultDevice();
            if (currentDevice != null && currentDevice.equals(pendingDevice)) {
                this.returnedFromDirect = true;
            }
            SessionManager.getInstance().returnPending = false;
        }
        // The screen seen before this one is saved unless it was the remote UI; stateManager is
        // assigned here, which isPreviewScreen relies on.
        AppContextHolder.currentScreenType = getFragmentType();
        ScreenType previous = (this.stateManager = ScreenRouter.instance).currentScreen;
        if (previous != ScreenType.REMOTE_UI) {
            ViewUtil.currentScreen = previous;
        }
        ScreenType currentScreen = ViewUtil.currentScreen;
        // Opening from the web cloud EULA view on an unsupported device keeps taps locked.
        if (currentScreen == ScreenType.WEB_CLOUD_EULA_VIEW && !DeviceTypeUtil.isSupported()) {
            mClickedFlg = true;
        }
        Analytics.start("printPreviewCreating");
        Analytics.end("deviceChoosing");
        Analytics.end("printerSetting");
        // On preview screens the print files are rebuilt from the launch flow: flow 2 uses shared
        // URIs, then pending files; flows 1 and 5 use cached files; other flows use pending files.
        boolean isScreen = isPreviewScreen();
        if (isPreviewScreen()) {
            List<PreviewItem<?>> sourceCache = new ArrayList<>();
            ArrayList<PreviewItem<?>> sourceList = new ArrayList<>();

            // Fetch source files to be printed according to the startup mode.
            int flowType = LaunchState.getInstance().flowType;
            if (flowType == 2) {
                List<Uri> sharedUris = AppContextHolder.sharedUris;
                if (sharedUris != null) {
                    for (Uri uri : sharedUris) {
                        File file = new File(uri.getPath());
                        sourceList.add(new FileItem(file));
                    }
                } else {
                    List<PreviewItem<?>> pendingFiles = AppContextHolder.pendingFiles;
                    if (pendingFiles != null) {
                        sourceList.addAll(pendingFiles);
                    }
                }
            } else if (flowType == 1 || flowType == 5) {
                List<PreviewItem<?>> cache = AppContextHolder.cachedFiles;
                if (cache != null) {
                    sourceList.addAll(cache);
                }
            } else {
                List<PreviewItem<?>> pendingFiles = AppContextHolder.pendingFiles;
                if (pendingFiles != null) {
                    sourceList.addAll(pendingFiles);
                }
            }
            ArrayList<PrintItem> previewList = new ArrayList<>();
            // TIFF mode uses a single placeholder item of file type 105; otherwise every item with
            // a path, or else a URI, becomes a one-page print item, and items with neither are
            // skipped.
            if (AppContextHolder.tiffMode) {
                previewList.add(new PrintItem(101, 105, ".tif"));
            } else {
                previewList = new ArrayList<>();
                if (!CNMLJCmnUtil.isEmpty(sourceList)) {
                    for (PreviewItem<?> preview : sourceList) {
                        if (preview != null) {
                            FileInfo info;
                            PrintItem printItem = new PrintItem(101, preview.getFileType(),
                                    (info = preview.fileInfo) == null ? null : info.extension);
                            String path = preview.getPath();
                            if (path == null && preview.getUri() != null) {
                                path = preview.getUri().toString();
                            }
                            if (path != null) {
                                printItem.addPage(path, 1);
                                previewList.add(printItem);
                            }
                        }
                    }
                }
            }
            // The pending files are consumed so that a later preview does not pick them up again.
            CooperationState.previewFiles = previewList;
            AppContextHolder.pendingFiles = null;
            // The first item decides the source type: Office extensions map to 2 to 7, file type
            // 201 to 1 (PDF), anything else to 0. For example ".DOCX" lowercases to ".docx",
            // giving 3, which sets office.
            ErrorSourceHolder state = this.printState;
            state.screenType = currentScreen;
            state.sourceType = 0;
            state.pdf = false;
            state.office = false;
            state.xps = false;
            state.tiff = false;
            if (!CNMLJCmnUtil.isEmpty(previewList)) {
                PrintItem info = previewList.get(0);
                int type;
                if (info != null) {
                    int fileType = info.fileType;
                    if (CNMLFileUtil.isOffice(fileType)) {
                        String extension = info.extension;
                        if (extension != null) {
                            String ext = extension.toLowerCase(Locale.ENGLISH);
                            if (".doc".equals(ext)) {
                                type = 2;
                            } else if (".docx".equals(ext)) {
                                type = 3;
                            } else if (".xls".equals(ext)) {
                                type = 6;
                            } else if (".xlsx".equals(ext)) {
                                type = 7;
                            } else if (".ppt".equals(ext)) {
                                type = 4;
                            } else if (".pptx".equals(ext)) {
                                type = 5;
                            } else {
                                type = 0;
                            }
                        } else {
                            type = 0;
                        }
                    } else if (fileType == 201) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                } else {
                    type = 0;
                }
                state.sourceType = type;
                PrintItem first = previewList.get(0);
                state.pdf = false;
                state.office = false;
                state.xps = false;
                state.tiff = false;
                int sourceType = state.sourceType;
                // Type 1 sets pdf and any other non-zero type sets office; type 0 marks TIFF for
                // file type 105 and XPS for 400.
                if (sourceType != 0) {
                    if (sourceType == 1) {
                        state.pdf = true;
                    } else {
                        state.office = true;
                    }
                } else if (first != null) {
                    int fileType = first.fileType;
                    if (fileType != 105) {
                        if (fileType == 400) {
                            state.xps = true;
                        }
                    } else {
                        state.tiff = true;
                    }
                }
            }
            // The stored page size is zeroed so that checkPageSizeChanged sees the next real size
            // as a change; the page returns to 1 and the preview state is cleared.
            state.pageWidth = 0;
            state.pageHeight = 0;
            CooperationState.selectedPages = null;
            CooperationState.currentPage = 1;
            this.printState.lastScreen = ViewUtil.currentScreen;
            ErrorSourceHolder.instance.needsRefresh = false;
            resetPrintState();
        }
        // The top screen always clears the saved PDF password.
        if (currentScreen == ScreenType.TOP001_TOP) {
            AppContextHolder.pdfPassword = null;
        }
        boolean needsPrint = this.printState.needsPrintNotify();
        boolean needsDirect = this.printState.needsDirectNotify();
        // Settings are applied on preview screens or when notifications are pending; saved user
        // info fills the user name, domain and password when guest login is "0" and name-used is
        // "1".
        if (isScreen || needsDirect || needsPrint) {
            PrintSettingHolder.apply(this.printState.getRangeMode(), isScreen, needsDirect, needsPrint);
            if (isPreviewScreen() && PrintSettingHolder.printSetting != null) {
                UserInfoReader reader = new UserInfoReader();
                String guestLogin = reader.readValue("UserInfoGuestLogin");
                String nameUsed = reader.readValue("UserInfoNameUsedWhenPrinting");
                String userName = reader.readValue("UserInfoUserName");
                String password = reader.readValue("UserInfoPassword");
                String domainName = reader.readValue("UserInfoDomainName");
                if ("0".equals(guestLogin) && "1".equals(nameUsed)) {
                    if (userName != null && !userName.isEmpty()) {
                        PrintSettingHolder.printSetting.setValue("UserName", userName);
                    }
                    if (password != null && password.length() > 0) {
                        // A password is set only if it has at most 32 characters matching the
                        // printable ASCII pattern; a 40-character password leaves the existing
                        // value, while an empty one clears it.
                        if (password.length() <= 32 && CNMLJCmnUtil.isMatch(password, "\\u0020-\\u007E")) {
                            PrintSettingHolder.printSetting.setValue("UserAuthenticationPassword", password);
                        }
                    } else {
                        PrintSettingHolder.printSetting.setValue("UserAuthenticationPassword", "");
                    }
                    if (domainName != null && !domainName.isEmpty()) {
                        PrintSettingHolder.printSetting.setValue("DomainName", domainName);
                    }
                }
            }
            // A retained page size overrides the applied one; PrintSettingHolder.printSetting must
            // exist by now.
            if (ViewUtil.pendingPageSize != null) {
                // Set the retained page size.
                PrintSettingHolder.printSetting.setValue("PageSize", ViewUtil.pendingPageSize);
            }
            // Adjust printing range.
            if (needsPrint) {
                // Range mode 1 always prints everything; other modes turn "PrintRangeNowPage" into
                // "PrintRangeAll".
                if (this.printState.getRangeMode() == 1) {
                    this.printState.printRange = "PrintRangeAll";
                } else if (this.printState.getRangeMode() != 1
                        && "PrintRangeNowPage".equals(this.printState.printRange)) {
                    this.printState.printRange = "PrintRangeAll";
                }
            }
        }
        // The views and the presenter are built here, and every later update depends on them.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.brink);
        this.views = new PreviewViews(this, animation);
        Application application = requireActivity().getApplication();
        ConfigHolder config = new ServiceBuilder(application).build();
        fromExtras = getMiscIntentExtras(requireActivity().getIntent()).fromExtras;
        previewPresenter = new PreviewPresenter(this.views, this, config, fromExtras);
        resources = AppContextHolder.context.getResources();
        // The panel is reset and the print controls stay disabled until updatePartsState enables
        // them.
        initPreviewPanel();
        setPrintAreaEnabled(false);
        setSettingButtonEnabled(false);
        PreviewManager previewManager = PreviewManager.getInstance();
        // The fragment registers itself with the preview manager under the manager's own lock.
        synchronized (previewManager) {
            previewManager.fragment = this;
        }
        // The same change detection as finishAutoPrintNotify resets stale preview data for the
        // present device.
        if (this.printState.isFileMode()) {
            CNMLDevice defaultDevice = (BleDevice) CNMLDeviceManager.getDefaultDevice();
            if ("Cloud".equals(this.printState.getSourceName())) {
                CNMLDevice selected = this.printState.selectedDevice;
                if (selected != null && !selected.equals(defaultDevice)) {
                    changed = true;
                }
            }
            if (!changed) {
                ErrorSourceHolder state = this.printState;
                String previousSource = state.previousSourceName;
                String name = state.getSourceName();
                if (previousSource != null && !previousSource.equals(name)) {
                    changed = true;
                }
            }
            if (!changed) {
                ErrorSourceHolder state = this.printState;
                if (state.pdf) {
                    String name = state.getSourceName();
                    if (name == null || name.equals("Genie")) {
                        changed = checkPageSizeChanged(defaultDevice);
                    }
                    if (changed || defaultDevice == null
                            || defaultDevice.isUsePDFDirectPrint() == this.printState.wasDirectPrint) {
                        reset = changed;
                    }
                } else {
                    reset = changed;
                }
            } else {
                reset = changed;
            }
            if (reset) {
                resetPrintState();
            }
            ErrorSourceHolder state = this.printState;
            state.selectedDevice = null;
            state.previousSourceName = null;
            if (defaultDevice != null) {
                state.wasDirectPrint = defaultDevice.isUsePDFDirectPrint();
            }
        }
        // The prepare task runs asynchronously; its future is kept so beforeSwitchFragment can
        // cancel it.
        PreviewPrepareTask task = new PreviewPrepareTask(this);
        this.previewTask = task;
        task.callback = this;
        prepareFuture = CNMLOperationManager.addOperation("prepare_preview", task);
    }

    @Override
    public boolean onBackKey() {
        // Back is always consumed; while a tap is being handled, the key is ignored.
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        handleBack();
        return true;
    }

    /**
     * Handle tap events.
     */
    @Override
    public void onClick(View view) {
        // Taps under 100 ms apart, and taps while locked, are ignored; the lock is taken before
        // dispatch.
        CNMLACmnLog.outObjectMethod(3, this, "onClick");
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 100L) {
            return;
        }
        lastClickTime = time;
        if (this.mClickedFlg) {
            return;
        }
        this.mClickedFlg = true;
        // The preview image opens the zoom view only for local sources or a running preview;
        // otherwise taps are released.
        if (view.getId() == R.id.preview01_image_preview) {
            if (ErrorSourceHolder.isLocalSource()
                    || (PreviewManager.getInstance().isActive() && !PreviewManager.getInstance().isPaused())) {
                switchFragment(ScreenType.ZOOM_PREVIEW_VIEW);
            } else {
                this.mClickedFlg = false;
            }
        } else if (view.getId() != R.id.preview01_linear_printerArea_printCell
                && view.getId() != R.id.preview01_frame_printerArea_setting) {
            // Other controls go to the presenter, and taps are released when it reports the click
            // handled.
            PreviewPresenter presenter = this.previewPresenter;
            if (presenter != null) {
                this.mClickedFlg = !presenter.handleClick(view.getId(), getActivity());
            }
        } else {
            Analytics.start("printerSetting");
            switchFragment(ScreenType.PRINT_SETTING_VIEW);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The fragment's layout is inflated without attaching it to the container.
        return inflater.inflate(R.layout.preview01_container, container, false);
    }

    @Override
    public void onDestroy() {
        // Every image is released and its reference cleared, including both image grids, so later
        // calls find views null.
        super.onDestroy();
        CNMLACmnLog.outObjectMethod(2, this, "onDetach");
        PreviewViews previewViews = this.views;
        if (previewViews != null) {
            ViewUtil.releaseImage(previewViews.imageFile);
            previewViews.imageFile = null;
            ViewUtil.releaseImage(previewViews.imageThumbnail);
            previewViews.imageThumbnail = null;
            ViewUtil.releaseImage(previewViews.baseCloud);
            previewViews.baseCloud = null;
            ViewUtil.releaseImage(previewViews.imageCloudConvertBefore);
            previewViews.imageCloudConvertBefore = null;
            ViewUtil.releaseImage(previewViews.imageCloudIcon);
            previewViews.imageCloudIcon = null;
            ViewUtil.releaseImage(previewViews.imageMode);
            previewViews.imageMode = null;
            ViewUtil.releaseImage(previewViews.imageStaple);
            previewViews.imageStaple = null;
            ViewUtil.releaseImage(previewViews.imageUser);
            previewViews.imageUser = null;
            ViewUtil.releaseImage(previewViews.textCancel);
            previewViews.textCancel = null;
            if (previewViews.statusImages != null) {
                for (int i = 0; i < previewViews.statusImages.length; i++) {
                    ImageView[] row = previewViews.statusImages[i];
                    if (row != null) {
                        for (int j = 0; j < row.length; j++) {
                            ViewUtil.releaseImage(row[j]);
                            previewViews.statusImages[i][j] = null;
                        }
                        previewViews.statusImages[i] = null;
                    }
                }
                previewViews.statusImages = null;
            }
            if (previewViews.progressImages != null) {
                for (int i = 0; i < previewViews.progressImages.length; i++) {
                    ImageView[] row = previewViews.progressImages[i];
                    if (row != null) {
                        for (int j = 0; j < row.length; j++) {
                            ViewUtil.releaseImage(row[j]);
                            previewViews.progressImages[i][j] = null;
                        }
                        previewViews.progressImages[i] = null;
                    }
                }
                previewViews.progressImages = null;
            }
            ViewGroup layoutPreview = previewViews.layoutPreview;
            if (layoutPreview != null) {
                layoutPreview.removeAllViews();
                previewViews.layoutPreview = null;
            }
        }
        this.views = null;
    }

    @Override
    public void onDestroyView() {
        // The thumbnail's layout listener is removed when the view is destroyed.
        super.onDestroyView();
        PreviewViews previewViews = this.views;
        if (previewViews != null) {
            removeLayoutListener(previewViews.imageThumbnail, layoutListener);
            layoutListener = null;
        }
    }

    @Override
    public void onPause() {
        // The handler is paused only when this pause is not a fragment switch.
        super.onPause();
        if (!getSwitchFragmentFlag()) {
            PreviewPresenter presenter = this.previewPresenter;
            if (presenter != null) {
                PrintStateHandler stateHandler = presenter.stateHandler;
                if (stateHandler != null) {
                    stateHandler.onPause();
                }
            }
        }
        // On API 29 and up a pending Wi-Fi request becomes CONNECTING once the screen pauses.
        if (Build.VERSION.SDK_INT >= 29 && wifiState == WifiChangeState.REQUEST) {
            wifiState = WifiChangeState.CONNECTING;
        }
    }

    @Override
    public void onResume() {
        // The device-info and QR-result dialogs are dismissed on resume.
        super.onResume();
        dismissDialogFragment("BLE_DEVICE_INFO_GETTING_TAG");
        dismissDialogFragment("QR_READ_RESULT_SUCCESS_TAG");
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            PrintStateHandler stateHandler = presenter.stateHandler;
            if (stateHandler != null) {
                stateHandler.onResume();
            }
        }
    }

    @Override
    public void onStart() {
        // A Wi-Fi request stopped while the screen was away is cancelled and the session marked as
        // failed.
        super.onStart();
        CNMLACmnLog.outStaticInfo(2, getClass(), "onStart", "mChangingSsidFlag is " + wifiState);
        if (Build.VERSION.SDK_INT >= 29 && wifiState == WifiChangeState.STOP) {
            WifiUtil.cancelWifiRequest(AppContextHolder.context);
            SessionManager.getInstance().setStatus(WifiStatus.ERROR);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CNMLACmnLog.outStaticInfo(2, getClass(), "onStop", "mChangingSsidFlag is " + wifiState);
        // A request or connection still running when the screen stops becomes STOP, which onStart
        // then cancels.
        if (Build.VERSION.SDK_INT >= 29) {
            WifiChangeState state = wifiState;
            if (state == WifiChangeState.REQUEST || state == WifiChangeState.CONNECTING) {
                wifiState = WifiChangeState.STOP;
            }
        }
    }

    @Override
    public void printImageRequestFinishNotify(@NonNull CNMLPrinter printer, @Nullable SparseArray<Object> key,
            @Nullable CNMLImage image, int result) {
        // Results for keys other than the current request are ignored; result 0 with an image
        // updates the preview, while a null image or result 2 shows the file panel.
        CNMLACmnLog.outObjectMethod(3, this, "printImageRequestFinishNotify");
        if (key != null) {
            PrintRequest request = this.currentPrintRequest;
            if (request != null && key.equals(request.key)) {
                if (result != 0) {
                    if (result == 2) {
                        updatePreviewPanel(2);
                    }
                } else if (image == null) {
                    updatePreviewPanel(2);
                } else {
                    updatePartsState(image.getData(), false);
                }
            }
        }
    }

    @Override
    public boolean switchFragment(@Nullable ScreenType type) {
        return super.switchFragment(type);
    }

    @Override
    public boolean canSwitchScreen() {
        // Switching screens is refused while the presenter is printing (101) or sending (102).
        PreviewPresenter presenter = this.previewPresenter;
        return presenter == null || presenter.getState() != 101 && this.previewPresenter.getState() != 102;
    }

    @Override
    public void notifyConnectionResult(int result) {
        // A non-zero result takes the same failure path as a failed print.
        super.notifyConnectionResult(result);
        if (result != 0) {
            PreviewPresenter presenter = this.previewPresenter;
            if (presenter != null && presenter.getState() == 100 && !mClickedFlg) {
                mClickedFlg = !this.previewPresenter.onPrintFailed(getActivity());
            }
        }
        PreviewPresenter presenter = this.previewPresenter;
        if (presenter != null) {
            PrintStateHandler stateHandler = presenter.stateHandler;
            if (stateHandler != null) {
                stateHandler.onConnectionResult(result);
            }
        }
    }

    @Override
    public void onChooserCanceled(FileChooserFragment chooser, int index) {}

    /**
     * Listener of the dialog telling that the Direct connection for NFC is stopped.
     */
    public class DirectConnectionStopListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}

        @Override
        public void onDialogDismissed(String tag, int which) {}
    }

    /**
     * Listener of the dialog telling that the automatic Wi-Fi connection failed.
     */
    public class AutoWifiFailedListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int which) {
            // Marks a pending return for onActivityCreated, and opens the BLE search for BLE
            // targets, saving this screen to return to.
            SessionManager.getInstance().returnPending = true;
            Analytics.end("printPrinting");
            SessionManager.ReconnectTarget target = SessionManager.getInstance().target;
            if (target != null && target.connectionType == 1) {
                AppContextHolder.bleReturnScreen = CNDEPrintPreviewFragment.this.getFragmentType();
                CNDEPrintPreviewFragment.this.switchFragment(ScreenType.BLE001_SEARCH);
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}
    }

    /**
     * Listener of the progress dialog shown while the network is changing.
     */
    public class NetworkChangingListener extends BaseDialogListener implements CNDEProgressDialog.ProgressDialogListener {
        @Override
        public void onOpenDialog(String tag, AlertDialog dialog) {
            // Starts the reconnect: registers this fragment as the session callback and stops
            // monitoring. On API 29 and up it opens the Wi-Fi panel when Wi-Fi is off, or requests
            // the target network; older versions connect with the saved configuration.
            CNMLACmnLog.outObjectMethod(2, this, "onOpenDialog");
            SessionManager session = SessionManager.getInstance();
            CNDEPrintPreviewFragment fragment = CNDEPrintPreviewFragment.this;
            String name = SessionManager.class.getName();
            boolean started = true;
            // Logs whether a fragment is available to receive the result.
            CNMLACmnLog.outStaticInfo(2, name, "executeReconnect", "\u901a\u77e5\u5148 = " + (fragment != null));
            session.callbackFragment = fragment;
            String currentSsid = WifiConnector.isWifiEnabled() ? WifiConnector.getConnectedSsid() : null;
            int sdkInt = Build.VERSION.SDK_INT;
            String targetSsid;
            if (sdkInt >= 29) {
                SessionManager.ReconnectTarget target = session.target;
                if (target != null) {
                    SessionManager.WifiNetwork network = target.network;
                    if (network != null) {
                        targetSsid = network.ssid;
                    } else {
                        targetSsid = null;
                    }
                } else {
                    targetSsid = null;
                }
            } else {
                targetSsid = session.getSsid(session.target);
            }
            session.stopMonitoring();
            if (sdkInt >= 29) {
                if (!WifiConnector.isWifiEnabled()) {
                    WifiUtil.cancelWifiRequest(AppContextHolder.context);
                    // Request code 900 identifies the Wi-Fi panel's result; the state becomes
                    // OPEN_PANEL.
                    fragment.startActivityForResult(new Intent("android.settings.panel.action.WIFI"), 900);
                    fragment.wifiState = WifiChangeState.OPEN_PANEL;
                } else {
                    SessionManager.ReconnectTarget target = session.target;
                    SessionManager.WifiNetwork network;
                    if (target != null) {
                        network = target.network;
                    } else {
                        network = null;
                    }
                    boolean requested;
                    if (network != null) {
                        String ssid = network.ssid;
                        String password = network.password;
                        if (!CNMLJCmnUtil.isEmpty(ssid)) {
                            WifiUtil.requestWifi(AppContextHolder.context, ssid, password, session);
                            requested = true;
                        } else {
                            requested = false;
                        }
                    } else {
                        requested = false;
                    }
                    // Without a target SSID the session callback is removed and the reconnect
                    // counts as not started.
                    if (requested) {
                        fragment.wifiState = WifiChangeState.REQUEST;
                    } else {
                        session.callbackFragment = null;
                    }
                    if (!requested) {
                        started = false;
                    }
                }
            } else {
                WifiConfiguration configuration = session.getWifiConfiguration(session.target);
                if (configuration != null) {
                    CNMLACmnLog.outStaticInfo(2, SessionManager.class.getName(), "executeReconnect",
                            "\u63a5\u7d9a\u5148\u306e\u5909\u66f4 - " + currentSsid + " \u2192 " + targetSsid);
                    // A failed connect removes the callback; a missing configuration leaves it
                    // registered.
                    if (!WifiConnector.getInstance().connect(AppContextHolder.context, configuration, false, session, 20000L)) {
                        session.callbackFragment = null;
                        started = false;
                    }
                }
            }
            // A reconnect that did not start has the presenter view redrawn.
            if (!started) {
                CNDEPrintPreviewFragment.this.updatePresenterView();
            }
        }

        @Override
        public void onCancelDialog(String tag) {
            // Cancelling stops the connection, ends any pending auto print, and cancels and
            // redraws the presenter.
            CNMLACmnLog.outObjectMethod(2, this, "onCancelDialog");
            CNDEPrintPreviewFragment.this.progressDialog = null;
            if (tag.equals("PRINT_PREVIEW_NETWORK_CHANGING")) {
                WifiConnector.cancelConnect(AppContextHolder.context);
                CNDEPrintPreviewFragment.this.finishAutoPrintNotify();
                CNDEPrintPreviewFragment.this.cancelPresenterWork();
                CNDEPrintPreviewFragment.this.updatePresenterView();
            }
        }

        @Override
        public void onDialogDismissed(String tag, int which) {}
    }

    /**
     * Listener of the dialog explaining the disconnection of the Direct connection.
     */
    public class DirectDisconnectionListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int which) {
            // Releases the tap lock taken when the explanation dialog was shown.
            CNDEPrintPreviewFragment.this.mClickedFlg = false;
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}
    }

    /**
     * Listener of the dialog confirming to clear the preview image.
     */
    public class ClearPreviewListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int which) {
            // which 1 clears the preview and goes back; any other choice releases taps.
            if (tag == null) {
                return;
            }
            if (tag.equals("PRINT_PREVIEW_CONFIRM_CLEAR_IMAGE_TAG")) {
                if (which == 1) {
                    CNDEPrintPreviewFragment.this.clearPreviewAndBack();
                } else {
                    CNDEPrintPreviewFragment.this.mClickedFlg = false;
                }
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}
    }

    public class AlertListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
    }

    /**
     * Listener of the PDF password input dialog.
     */
    public class PdfPasswordDialogListener extends BaseDialogListener implements CNDECustomDialog.DialogListener {
    }

    /**
     * Listener of the dialog telling that the PDF is not supported.
     */
    public class UnsupportedPdfListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int which) {
            // which 1 or 2 ends auto print, then goes back in the initial flow or shows the PDF
            // panel; any other choice releases taps.
            if (tag == null) {
                return;
            }
            if (tag.equals("PRINT_PREVIEW_ALERT_UNSUPPORTED_PDF")) {
                if (which != 1 && which != 2) {
                    CNDEPrintPreviewFragment.this.mClickedFlg = false;
                } else {
                    CNDEPrintPreviewFragment.this.finishAutoPrintNotify();
                    if (LaunchState.getInstance().flowType == 0) {
                        CNDEPrintPreviewFragment fragment = CNDEPrintPreviewFragment.this;
                        fragment.mClickedFlg = true;
                        fragment.handleBack();
                    } else {
                        CNDEPrintPreviewFragment.this.updatePreviewPanel(4);
                        CNDEPrintPreviewFragment.this.mClickedFlg = false;
                    }
                }
            }
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}
    }

    /**
     * Listener of the dialog telling that the file size is over the limit.
     */
    public class FileSizeOverListener extends BaseDialogListener implements CNDEAlertDialog.DialogListener {
        @Override
        public void onDialogDismissed(String tag, int which) {
            // Releases taps, allows the size notice to appear again, and ends any pending auto
            // print.
            CNDEPrintPreviewFragment fragment = CNDEPrintPreviewFragment.this;
            fragment.mClickedFlg = false;
            fragment.sizeWarningShown = false;
            fragment.finishAutoPrintNotify();
        }

        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {}
    }
}
