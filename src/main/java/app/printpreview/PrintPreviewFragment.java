/*
 * Shows the print preview for the files handed over in SessionState, summarises the current print
 * settings, and starts preview rendering or printing through a PrintPreviewController.
 * onActivityCreated must run first. It rebuilds PrintJobState from the pending items, rebuilds
 * SettingsApplier.currentSetting when the preview is new or the default device changed, binds the
 * views into a StatusViewHolder, creates the controller and queues a RefreshOperation. Render and
 * print-image callbacks then update the thumbnail, page text and panels through showPreviewImage,
 * updatePartsState and updatePreviewPanel, and pass each event on to the controller's
 * currentState. State is shared through singletons (PrintJobState.instance, SettingsApplier,
 * PrintRenderManager, ReaderHelper.nextId), and the inherited mClickedFlg acts as a click lock:
 * onClick and onBackKey take it, and showNext results and the dialog listeners release it.
 */
package app.printpreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import animation.StatusAnimation;

import app.valmevex.CloudRenderer;

import common.CommonUtil;
import j8.AppContextHolder;
import app.network.SessionState;
import print.ui.DialogUtils;
import util.ViewUtil;

import app.print3.FeatureKey;

import app.printer4.PrintHelper;

import com.fenrovex.oip.android.cms.service.CNDEService;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.BaseProgressFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;

import app.dialog.ConfigDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ProgressDialogFragment;

import dialoglistener.BaseDialogListener;

import dummyimage.DummyImage;

import app.version.AppVersionUtil;

import app.cpc.ContentsDownloadRequest;

import request.RequestRecord;

import app.print.document.DocumentManager;

import app.webarchive.JobOptions;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.common.operation.CNMLOperationManager;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.device.CNMLSettingItem;
import jp.co.fenrovex.android.cnml.file.util.CNMLFileUtil;
import jp.co.fenrovex.android.cnml.image.CNMLImage;
import jp.co.fenrovex.android.cnml.image.type.CNMLImageInfoKey;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrintSetting;
import jp.co.fenrovex.android.cnml.print.device.CNMLPrinter;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingAuthenticateWhenPrintType;
import jp.co.fenrovex.android.cnml.print.device.type.setting.CNMLPrintSettingPageSizeType;
import jp.co.fenrovex.android.cnml.print.image.CNMLPrintImageCacheManager;
import jp.co.fenrovex.android.cnml.print.image.creator.CNMLPrintImageCreator;
import jp.co.fenrovex.android.cnml.print.image.layouter.CNMLPrintableRawDataLayouter;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication;

import pdf.render.PdfRenderSession;

import l7.ScreenRouter;
import l7.ScreenRouter.ScreenType;

import app.print.task.RefreshOperation;

import pdf.PdfDocumentUtils;

import perflog.PerformanceLog;

import app.event.ConnectionEvent;

import previewdata.PreviewFiles;
import print.service.CloudAccessHelper;

import app.print.PrintRenderManager;

import app.preview.PageStore;
import app.preview.PreviewSource;

import app.source.SourceKindResolver;

import app.lantedor.CanonDevice;

import print.job.PrintJobQueue;
import print.job.PrintImageInfo;

import app.concurrent.JobEventListener;
import app.concurrent.ReaderHelper;

import printsettings.GeniePrintSetting;
import printsettings.PrefsStore;
import printsettings.SettingsApplier;
import printsettings.PrintSettingTable;

import app.printpreview2.PrintPreviewController;
import app.printpreview2.StatusViewHolder;
import app.printpreview2.PrintJobState;
import app.printpreview2.PrintStatusController;
import app.printpreview2.PrintStatusPresenter;

import rendering.RenderingIndicator;

import app.notification2.ServiceNotifier;

import settings.SettingKeys;

import app.document.FileEntry;

import app.printer.select2.SnackbarRunnable;

import app.print.log.PrintEventLogger;
import app.printing.feature.PrintFeatures;

import settings.SecurePrefs;

import wifi.WifiChangeState;
import wifisetup.DeviceStore;
import wifisetup.UpdateStatus;
import wifisetup.WifiNetworkHelper;
import wifisetup.WifiUtil;

public class PrintPreviewFragment extends BaseProgressFragment
        implements CNMLPrinter.PrintImageRequestReceiverInterface, View.OnClickListener, DeviceStore.Callback {
    /**
     * Set from the intent's isDirectPrint extra in onActivityCreated. It is passed to the
     * controller and decides whether onPrintSucceeded ends the screen with a result.
     */
    public boolean mDirectPrint;
    /**
     * Assigned ScreenRouter.instance in onActivityCreated. isNewPreview reads its currentScreen,
     * so isNewPreview needs onActivityCreated to have run.
     */
    public ScreenRouter mNavigator;
    /**
     * Application resources, set near the end of onActivityCreated. Until then getFileTypeBitmap
     * returns null and showPreviewImage skips the file-type icon.
     */
    public Resources mResources;
    /**
     * The preparation job queued at the end of onActivityCreated, kept with its Future so
     * beforeSwitchFragment can detach its listener and cancel it. Both fields are set together and
     * cleared together, which is why beforeSwitchFragment checks only the operation before
     * cancelling the Future.
     */
    public RefreshOperation mPrepareOperation;
    public Future<?> mPrepareFuture;
    /**
     * Holder for the views this fragment touches, filled in onActivityCreated and set to null in
     * onDestroyView. The button and panel setters wrap their access in try/catch, so a call after
     * the views are gone is logged rather than thrown.
     */
    public StatusViewHolder mViews;
    /**
     * Null before onActivityCreated and again after beforeSwitchFragment releases it. Each
     * callback checks it for null before passing events to its currentState.
     */
    public PrintPreviewController mJobController;
    /**
     * The page whose print image was last requested in showPreviewImage.
     * printImageRequestFinishNotify applies a result only when its info array equals this page's
     * imageInfo, so a late answer for an older page is ignored.
     */
    public PrintImageInfo mRequestedPage;
    /**
     * Last bitmap given to updatePartsState, which may be null; beforeSwitchFragment drops it.
     */
    public Bitmap mPreviewBitmap;
    /**
     * At most one listener is attached to the preview image at a time. updatePartsState removes
     * the old one before adding a new one, and beforeSwitchFragment removes it when the fragment
     * is left.
     */
    public LayoutListener mLayoutListener;
    /**
     * mState is the same object as PrintJobState.instance, so writes through either name are
     * seen by both.
     */
    public final PrintJobState mState = PrintJobState.instance;
    public boolean needsRefresh = true;
    /**
     * Time of the last accepted click, in milliseconds. onClick ignores any click that comes less
     * than 100 ms after it, before it even looks at the click lock. Example: clicks at 1000 and
     * 1050 ms, so the second is dropped; a click at 1120 ms is handled.
     */
    public long mLastClickTime = 0L;
    /**
     * Keeps showPreviewImage from opening the office file size notice a second time.
     * SizeOverDialogListener clears it when that dialog closes.
     */
    public boolean mSizeOverDialogShown = false;
    @NonNull
    public final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    public ProgressDialogFragment progressDialog = null;
    /**
     * Progress of a Wi-Fi network switch on API 29 and up. ProgressCallback sets REQUEST after
     * asking to connect, or OPEN_PANEL after opening the Wi-Fi panel. onPause turns REQUEST into
     * CONNECTING, and onStop and isClosedWifiInterrupt turn REQUEST or CONNECTING into STOP.
     * onStart reacts to STOP by dropping the network and reporting an error, and onReconnectResult
     * resets the flag to FINISH.
     */
    public WifiChangeState mChangingSsidFlag = WifiChangeState.FINISH;
    /**
     * Built in onActivityCreated only for an external call, from the intent's id, data and flag,
     * and passed to the controller; it stays null otherwise.
     */
    public ContentsDownloadRequest mExternalRequest = null;

    /**
     * Shows the automatic Wi-Fi failure notice unless a dialog with the same tag is already
     * showing; nothing happens when there is no activity fragment manager. However the notice is
     * dismissed, its listener restores Wi-Fi, resets the controller flags and restarts the print.
     */
    public static void showWifiConnectionFailedDialog(PrintPreviewFragment fragment) {
        FragmentManager fragmentManager = fragment.getActivityFragmentManager();
        if (fragmentManager != null
                && fragmentManager.findFragmentByTag("PRINT_PREVIEW_AUTO_WIFI_CONNECTION_FAILED") == null) {
            ConfirmDialog.newWithMessageIds(fragment.new AutoWifiFailedDialogListener(), R.string.print_preview_fragment_text_328, R.string.ok, 0, true)
                    .show(fragmentManager, "PRINT_PREVIEW_AUTO_WIFI_CONNECTION_FAILED");
        }
    }

    /**
     * These static setters write the inherited click lock mClickedFlg, and the nested dialog
     * listeners use several of them. true makes onClick and onBackKey ignore input; false lets the
     * next click or back press through.
     */
    public static void unlockClickAfterSizeOverDialog(PrintPreviewFragment fragment) {
        fragment.mClickedFlg = false;
    }

    public static void lockClickForUnsupportedPdf(PrintPreviewFragment fragment) {
        fragment.mClickedFlg = true;
    }

    public static void unlockClickAfterUnsupportedPdf(PrintPreviewFragment fragment) {
        fragment.mClickedFlg = false;
    }

    public static void applyClickedFlag(PrintPreviewFragment fragment, boolean mClickedFlg) {
        fragment.mClickedFlg = mClickedFlg;
    }

    public static void assignClickedFlag(PrintPreviewFragment fragment, boolean mClickedFlg) {
        fragment.mClickedFlg = mClickedFlg;
    }

    public static void markClicked(PrintPreviewFragment fragment) {
        fragment.mClickedFlg = true;
    }

    public static void unmarkClicked(PrintPreviewFragment fragment) {
        fragment.mClickedFlg = false;
    }

    public static void unlockClickAfterClearDialog(PrintPreviewFragment fragment) {
        fragment.mClickedFlg = false;
    }

    @Override
    public final boolean isCancelable() {
        // Cancelable unless the controller exists and its current state id is 101 or 102; with no
        // controller the answer is true. Example: state 100 returns true, and state 102 returns
        // false.
        PrintPreviewController controller = this.mJobController;
        return controller == null || controller.currentStateId() != 101 && this.mJobController.currentStateId() != 102;
    }

    /**
     * A non-zero start code in state 100 takes the lock only when showNext returns false.
     */
    @Override
    public final void onErrorResult(int code) {
        super.onErrorResult(code);
        // Code 0 skips the lock step but is still passed to onPageStart below.
        if (code != 0) {
            PrintPreviewController controller = this.mJobController;
            if (controller != null && controller.currentStateId() == 100 && !mClickedFlg) {
                mClickedFlg = !this.mJobController.showNext(getActivity());
            }
        }
        // The controller's current state is read after the lock step, so the code reaches
        // whichever state is current once showNext has run.
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            JobEventListener presenter = controller.currentState;
            if (presenter != null) {
                presenter.onPageStart(code);
            }
        }
    }

    @Override
    public final void onErrorStatus(int jobType, int page, int state) {
        super.onErrorStatus(jobType, page, state);
        // Passes the end-of-page status straight to the current state's onPageEnd; nothing in the
        // fragment itself changes.
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            JobEventListener presenter = controller.currentState;
            if (presenter != null) {
                presenter.onPageEnd(jobType, page, state);
            }
        }
    }

    @Override
    public final void onErrorDetail(int jobType, int page, int result, String message, boolean isLast) {
        super.onErrorDetail(jobType, page, result, message, isLast);
        // Shared rendering indicator, used by every branch below.
        RenderingIndicator indicator = RenderingIndicator.instance;
        boolean succeeded;
        // A result counts as a success only for jobType 1 or 2 with result 0; any other jobType
        // never succeeds. Example: jobType 2 with result 7 goes to the failure branch.
        if (jobType == 1) {
            succeeded = result == 0;
            // Result 450 on jobType 1 is handled entirely here. The indicator is hidden and shown
            // again unless AppContextHolder.keepConnection is set, and the method returns without
            // touching the lock, the current state or the settings views.
            if (result == 450) {
                indicator.hide();
                if (!AppContextHolder.keepConnection) {
                    indicator.show();
                }
                return;
            }
        } else if (jobType == 2 && result == 0) {
            succeeded = true;
        } else {
            succeeded = false;
        }
        if (succeeded) {
            // After page 1 succeeds, the cancel button is disabled. The exception is a
            // cloud-rendered jobType 1, where the cast follows the controller state: 101 uses
            // PrintStatusController and 102 uses PrintStatusPresenter.
            if (page == 1) {
                needsRefresh = true;
                if (!RenderingIndicator.isCloudRendering || jobType != 1) {
                    PrintPreviewController controller = this.mJobController;
                    if (controller != null) {
                        if (controller.currentStateId() == 101) {
                            ((PrintStatusController) controller.currentState).setButtonsEnabled(false);
                        } else if (controller.currentStateId() == 102) {
                            ((PrintStatusPresenter) controller.currentState).setCancelButtonEnabled(false);
                        }
                    }
                }
            }
            // When rendering is active and the finished page is the one on screen
            // (ReaderHelper.nextId), the thumbnail is redrawn. Example: with nextId 3, a success
            // on page 3 runs showPreviewImage, while a success on page 4 leaves the thumbnail
            // alone.
            if (PrintRenderManager.getInstance().isActive() && ReaderHelper.nextId == page) {
                needsRefresh = true;
                showPreviewImage();
            }
            // For a cloud-rendered jobType 1 on its last page, the indicator goes away and the
            // controller moves on. When that last page is also page 1, the current state receives
            // onPageProgress here, before showNext, and again through the common forwarding below.
            if (RenderingIndicator.isCloudRendering && isLast && jobType == 1) {
                if (page == 1) {
                    PrintPreviewController controller = this.mJobController;
                    if (controller != null) {
                        JobEventListener presenter = controller.currentState;
                        if (presenter != null) {
                            presenter.onPageProgress(jobType, page, result);
                        }
                    }
                }
                indicator.hide();
                this.mJobController.showNext(getActivity());
            }
        } else {
            // A failed jobType 1 restarts the indicator the same way as result 450, but the method
            // then goes on to the lock step and the forwarding.
            if (jobType == 1) {
                indicator.hide();
                if (!AppContextHolder.keepConnection) {
                    indicator.show();
                }
            }
            // In controller state 100 the click lock is taken only when showNext returns
            // false. An existing lock is never released here.
            PrintPreviewController controller = this.mJobController;
            if (controller != null && controller.currentStateId() == 100 && !mClickedFlg) {
                mClickedFlg = !this.mJobController.showNext(getActivity());
            }
        }
        // Every outcome except result 450 reaches the current state's onPageProgress, after the
        // fragment's own updates.
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            JobEventListener presenter = controller.currentState;
            if (presenter != null) {
                presenter.onPageProgress(jobType, page, result);
            }
        }
        // The settings summary is rebuilt after page 1 succeeds, once the state's onPageProgress
        // has been called.
        if (succeeded && page == 1) {
            updatePrintSettingViews();
        }
    }

    @Override
    public final void onProgressUpdate(int jobType, int page, long current, long total) {
        // Progress as current of total goes straight to the current state's onDataProgress.
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            JobEventListener presenter = controller.currentState;
            if (presenter != null) {
                presenter.onDataProgress(jobType, page, current, total);
            }
        }
    }

    @Override
    public final void onFailure(int error) {
        // The progress display is dismissed before the lock step and before the current state
        // hears of the error.
        dismissProgress();
        PrintPreviewController controller = this.mJobController;
        // Same lock rule as onErrorResult: in state 100 with the lock free, the lock is taken only
        // when showNext returns false.
        if (controller != null && controller.currentStateId() == 100 && !mClickedFlg) {
            mClickedFlg = !this.mJobController.showNext(getActivity());
        }
        PrintPreviewController currentController = this.mJobController;
        if (currentController != null) {
            JobEventListener presenter = currentController.currentState;
            if (presenter != null) {
                presenter.onError(error);
            }
        }
    }

    public final void handleBack() {
        // Called from onBackKey with the lock already taken, and from
        // UnsupportedPdfDialogListener. Each path either leaves the screen, hands the lock to a
        // dialog or releases it.
        PrintPreviewController controller = this.mJobController;
        if (controller == null) {
            return;
        }
        if (controller.currentStateId() == 100) {
            PrintJobState state = this.mState;
            // Nothing here needs confirming: a document whose rendering has not started, or an
            // unsupported file or image, is cleared at once. Otherwise ClearImageDialogListener
            // waits for the user's answer, and the lock stays taken until then.
            if (state.isDocument() && !PrintRenderManager.getInstance().isActive() || state.isUnsupportedFile
                    || state.isUnsupportedImage) {
                backClear();
            } else {
                CNMLACmnLog.outObjectMethod(2, this, "openDialog");
                FragmentManager fragmentManager = getActivityFragmentManager();
                if (fragmentManager != null
                        && fragmentManager.findFragmentByTag("PRINT_PREVIEW_CONFIRM_CLEAR_IMAGE_TAG") == null) {
                    ConfirmDialog.newWithMessageIds(new ClearImageDialogListener(), R.string.print_preview_fragment_text, R.string.ok, R.string.cancel, false)
                            .show(fragmentManager, "PRINT_PREVIEW_CONFIRM_CLEAR_IMAGE_TAG");
                } else {
                    // A confirm dialog with this tag already exists, so no new one is shown and
                    // the lock is freed.
                    mClickedFlg = false;
                }
            }
        } else {
            // Outside state 100 the back key cancels whatever the controller is doing and frees
            // the lock.
            this.mJobController.cancelCurrentState(getActivity());
            mClickedFlg = false;
        }
    }

    public final void backClear() {
        // Tears down the preview and returns to the screen recorded in returnFragmentType.
        // Rendering is released before its files are removed, and the switch comes last.
        CNMLACmnLog.outObjectMethod(2, this, "backClear");
        clearPreviewSource();
        // deletes the managed temporary files
        CNMLACmnLog.outStaticMethod(2, CommonUtil.class.getName(), "clearManagedFile");
        // Only plain files directly inside path 6 are deleted; subdirectories stay. A path that is
        // not a directory is logged. Any exception, including one from a null listing, is logged
        // so the remaining cleanup still runs.
        try {
            String path = CNMLPathUtil.getPath(6);
            File directory = new File(path);
            if (directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            } else {
                CNMLACmnLog.outStaticMethod(2, CommonUtil.class.getName(), "clearManagedFile", path + " is no directory.");
            }
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        // Drops cached print images, the preview documents and the temporary document entries, so
        // the next preview starts empty.
        CNMLPrintImageCacheManager.getInstance().evictPrint(true);
        DocumentManager previewHolder = PreviewFiles.getPreviewHolder();
        if (previewHolder != null) {
            previewHolder.clear();
        }
        ArrayList fileHolder = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
        if (fileHolder != null) {
            fileHolder.clear();
        }
        // Work files of kinds 1 and 0 are both cleared here, whereas clearPreviewSource clears
        // only kind 1.
        CommonUtil.clearWorkFiles(1, getActivity());
        CommonUtil.clearWorkFiles(0, getActivity());
        super.switchFragment(mState.returnFragmentType);
    }

    public final void clearPreviewSource() {
        // Called whenever the document, the raw page size, the preview method or the direct-print
        // mode changes, and from backClear, so that later rendering works with fresh files.
        PrintRenderManager.getInstance().release();
        CommonUtil.clearWorkFiles(1, getActivity());
    }

    public final void switchToFragment(ScreenType type) {
        // Public entry point to the inherited switchFragment.
        super.switchFragment(type);
    }

    /**
     * "Cloud" builds a cloud source and "Genie" a local one. Any other method leaves
     * manager.previewSource null and returns null.
     */
    public final PreviewSource createPreviewSource() {
        // Reads PrintJobState.instance directly; it is the same object as mState.
        PrintJobState state = PrintJobState.instance;
        String previewMethod = state.getPreviewMethod();
        int documentType = state.documentType;
        boolean passwordProtected = state.isPasswordProtected;
        File file = null;
        PreviewSource source = null;
        String password;
        // The PDF password is passed only for protected documents; otherwise the source gets null.
        if (passwordProtected) {
            password = state.getPdfPassword();
        } else {
            password = null;
        }
        PrintRenderManager manager = PrintRenderManager.getInstance();
        ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
        PrintJobQueue printFile;
        PrintImageInfo page;
        String path;
        // The source file is the first job of the first temporary entry, and jobs are numbered
        // from 1. With no entries, no jobs or a null job, the path stays null.
        if (files != null && files.size() > 0 && (printFile = (PrintJobQueue) files.get(0)) != null
                && printFile.getJobCount() > 0 && (page = printFile.getJob(1)) != null) {
            path = page.getPath();
        } else {
            path = null;
        }
        // documentType 1 renders into the PDF directory, and every other type into the office
        // directory.
        String workDirectory = documentType == 1 ? PreviewFiles.getPdfDirectory() : PreviewFiles.getOfficeDirectory();
        if ("Cloud".equals(previewMethod)) {
            source = new CloudRenderer(path, documentType, workDirectory);
        } else if ("Genie".equals(previewMethod)) {
            // The Genie source needs a File; a null path gives a null File.
            File sourceFile = path != null ? new File(path) : file;
            int rawWidth = state.rawWidth;
            int rawHeight = state.rawHeight;
            CNMLPrintSetting setting = SettingsApplier.currentSetting;
            // Resolution is 600 only when the current setting holds "600dpi"; any other value, a
            // missing value or no setting gives 300.
            int resolution = setting != null && "600dpi".equals(setting.getValue("Resolution")) ? 600 : 300;
            // A known raw page size, with both sides above 0, goes to the sized constructor.
            // onActivityCreated sets the size to 0x0 when the device is missing, which selects the
            // other constructor.
            if (rawWidth > 0 && rawHeight > 0) {
                source = new PdfRenderSession(rawWidth, rawHeight, sourceFile, password, resolution, workDirectory);
            } else {
                source = new PdfRenderSession(sourceFile, password, resolution, workDirectory);
            }
        }
        // The manager's previous source is replaced here even when the new one is null.
        manager.previewSource = source;
        if (source != null) {
            // The listener is installed while holding the source's monitor, the same lock
            // startPreviewGeneration holds while it changes the source's state.
            synchronized (source) {
                manager.previewSource.setListener(manager);
            }
        }
        // Returned from the manager field rather than the local variable, so the caller sees what
        // the manager now holds.
        return manager.previewSource;
    }

    /**
     * Maps a file type to its icon. 201 and 300 to 302 each have a drawable; any other type gives
     * null, and so does a call before mResources is set. onActivityCreated treats file type 201 as
     * documentType 1.
     */
    @Nullable
    public final Bitmap getFileTypeBitmap(int fileType) {
        Resources resources = this.mResources;
        Bitmap bitmap = null;
        if (resources != null) {
            BitmapDrawable drawable;
            if (fileType != 201) {
                switch (fileType) {
                    case 300:
                        drawable = (BitmapDrawable) MyApplication.getAppContext().getDrawable(R.drawable.ic_print_preview_fragment_get_file_type_bitmap);
                        break;
                    case 301:
                        drawable = (BitmapDrawable) MyApplication.getAppContext().getDrawable(R.drawable.ic_print_preview_fragment_get_file_type_bitmap_1a8);
                        break;
                    case 302:
                        drawable = (BitmapDrawable) MyApplication.getAppContext().getDrawable(R.drawable.ic_print_preview_fragment_get_file_type_bitmap_1a7);
                        break;
                    default:
                        drawable = null;
                        break;
                }
            } else {
                drawable = (BitmapDrawable) MyApplication.getAppContext().getDrawable(R.drawable.ic_print_preview_fragment_get_file_type_bitmap_1a6);
            }
            if (drawable != null) {
                bitmap = drawable.getBitmap();
            }
        }
        return bitmap;
    }

    @Nullable
    public final MainActivity getMainActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof MainActivity ? (MainActivity) activity : null;
    }

    public final boolean isNewPreview() {
        // True when AppContextHolder.lastFragmentType is SCN007_PREVIEW_CAMERA,
        // SCN007_PREVIEW_LOCAL, SCN007_PREVIEW_SCAN or DUMMY_VIEW, and false while the router's
        // current screen is REMOTE_UI. onActivityCreated stores the router's screen into
        // lastFragmentType, except for REMOTE_UI, before calling this. Example:
        // SCN007_PREVIEW_SCAN gives true, and ZOOM_PREVIEW_VIEW gives false.
        ScreenType lastType = AppContextHolder.lastFragmentType;
        if (mNavigator.currentScreen == ScreenType.REMOTE_UI) {
            return false;
        }
        return lastType == ScreenType.SCN007_PREVIEW_CAMERA || lastType == ScreenType.SCN007_PREVIEW_LOCAL
                || lastType == ScreenType.SCN007_PREVIEW_SCAN || lastType == ScreenType.DUMMY_VIEW;
    }

    @Override
    public final boolean beforeSwitchFragment() {
        // Undoes what onActivityCreated and the later callbacks attached, so nothing calls back
        // into this fragment after it is switched out. Always returns true.
        super.beforeSwitchFragment();
        PerformanceLog.end("printPreviewCreating");
        StatusViewHolder views = this.mViews;
        if (views != null) {
            View previewImage = views.previewImage;
            LayoutListener listener = this.mLayoutListener;
            if (previewImage != null && listener != null) {
                // Removed before mLayoutListener is cleared, because once the field is null the
                // registered listener can no longer be found.
                previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
            this.mLayoutListener = null;
        }
        RefreshOperation operation = mPrepareOperation;
        if (operation != null) {
            // The operation's listener is cleared before cancel(true), so the operation no longer
            // points at this fragment. The Future is non-null here because both fields are set
            // together.
            operation.listener = null;
            mPrepareFuture.cancel(true);
            mPrepareOperation = null;
            mPrepareFuture = null;
        }
        // Rendering and print-image callbacks are cut off and pending print-image requests are
        // cancelled; otherwise printImageRequestFinishNotify could still reach a fragment that is
        // being left.
        PrintRenderManager.getInstance().setListener(null);
        CNMLPrintImageCreator creator = CNMLPrintImageCreator.getInstance();
        creator.setReceiver(null);
        creator.cancelAll();
        mPreviewBitmap = null;
        PrintPreviewController controller = this.mJobController;
        // The host's print job is cleared before the controller is released and dropped. Later
        // callbacks then find mJobController null and do nothing.
        if (controller != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).clearPrintJob();
            }
            controller.release();
            this.mJobController = null;
        }
        return true;
    }

    public final void onPrintRequestResult(ConnectionEvent result) {
        // Reacts to the preparation result. Type 0 finishes the preview setup, type 1 shows an
        // error panel, and any other type only ends the performance log.
        int resultType = result.getResultType();
        int unsupportedPanel = 5;
        boolean clicked = true;
        if (resultType != 0) {
            if (resultType == 1) {
                PrintJobState state = PrintJobState.instance;
                // Error panel choice: 5 for an unsupported file, 6 for an unsupported image,
                // otherwise 2, with 7 overriding all of them when the page size is
                // UserSettingPaperSize. Example: an unsupported image with another page size gives
                // 6; the same file with UserSettingPaperSize gives 7.
                int panelType = !state.isUnsupportedFile ? state.isUnsupportedImage ? 6 : 2 : unsupportedPanel;
                CNMLPrintSetting setting = SettingsApplier.currentSetting;
                updatePreviewPanel(setting != null && "UserSettingPaperSize".equals(setting.getValue("PageSize")) ? 7 : panelType);
            }
        } else {
            PrintJobState state = PrintJobState.instance;
            ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
            // The document name is the file name from the first entry's current path. It stays
            // unchanged when there is no entry or no path.
            if (files != null && files.size() > 0 && files.get(0) != null && ((PrintJobQueue) files.get(0)).currentPath != null) {
                state.documentName = new File(((PrintJobQueue) files.get(0)).currentPath).getName();
            }
            // A new preview clears the PDF flags. For a PDF it then asks PdfDocumentUtils for the
            // open status of the first job's file: status 2 sets isPasswordProtected, status 5
            // sets isUnsupportedPdf, and any other status leaves both false.
            if (isNewPreview()) {
                state.isPasswordProtected = false;
                state.isUnsupportedPdf = false;
                state.pdfStatus = 0;
                if (state.isPdf) {
                    ArrayList pdfFiles = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
                    if (pdfFiles != null && pdfFiles.size() > 0) {
                        PrintJobQueue printFile = (PrintJobQueue) pdfFiles.get(0);
                        if (printFile != null && printFile.getJobCount() > 0) {
                            PrintImageInfo page = printFile.getJob(1);
                            if (page != null) {
                                int status = PdfDocumentUtils.checkOpenStatus(page.getPath(), null);
                                state.isPasswordProtected = status == 2;
                                state.isUnsupportedPdf = status == 5;
                            }
                        }
                    }
                }
                // Image settings are refreshed. DocumentName becomes a fixed resource string when
                // there are several images (empty if resources are missing), and the document's
                // own name otherwise.
                GeniePrintSetting setting = SettingsApplier.currentSetting;
                if (setting != null) {
                    CommonUtil.updateImageSettings();
                    Resources resources = MyApplication.getAppContext().getResources();
                    setting.setValue("DocumentName",
                            PrintJobState.isMultiImage() ? resources != null ? resources.getString(R.string.print_preview_fragment_document_name) : "" : state.documentName);
                }
            } else if (state.isPdf) {
                // On a return to an existing PDF preview, the PDF settings are refreshed only when
                // the setting has a family name.
                CNMLPrintSetting setting = SettingsApplier.currentSetting;
                if (setting != null && setting.getFamilyName() != null) {
                    CommonUtil.updatePdfSettings();
                }
            }
            // The thumbnail is requested before the EULA and PDF dialogs below.
            showPreviewImage();
            // Coming back from the cloud EULA screen: if an update is still required the
            // controller flags are reset, otherwise cloud rendering is switched off, and in both
            // cases the controller advances.
            if (AppContextHolder.lastFragmentType == ScreenType.WEB_CLOUD_EULA_VIEW && mJobController != null) {
                if (AppVersionUtil.isEulaUpdateRequired()) {
                    PrintPreviewController.resetFlags();
                } else {
                    mJobController.setUseCloudRendering(false);
                }
                mJobController.showNext(getActivity());
            }
            // Dialogs for a new PDF preview. For an unsupported PDF the lock is held while the
            // notice is open, and freed if such a notice is already showing. For a protected PDF,
            // a password kept in AppContextHolder is applied without asking; otherwise the lock
            // follows whether the password dialog was shown.
            if (isNewPreview() && state.isPdf) {
                if (state.isUnsupportedPdf) {
                    getActivity();
                    FragmentManager fragmentManager = getActivityFragmentManager();
                    if (fragmentManager != null
                            && fragmentManager.findFragmentByTag("PRINT_PREVIEW_ALERT_UNSUPPORTED_PDF") == null) {
                        ConfirmDialog.newWithMessageIds(new UnsupportedPdfDialogListener(), R.string.print_preview_fragment_text_219, R.string.ok, 0, true)
                                .show(fragmentManager, "PRINT_PREVIEW_ALERT_UNSUPPORTED_PDF");
                    } else {
                        clicked = false;
                    }
                    mClickedFlg = clicked;
                } else if (state.isPasswordProtected) {
                    String password = AppContextHolder.pdfPassword;
                    if (password != null) {
                        state.setPdfPassword(password);
                        CommonUtil.updatePdfSettings();
                    } else {
                        mClickedFlg = showPdfPasswordDialog(getActivity());
                    }
                }
            }
        }
        // Ends the timer begun in onActivityCreated; beforeSwitchFragment also ends it, so either
        // path closes it.
        PerformanceLog.end("printPreviewCreating");
    }

    public final void updatePreviewButton(boolean loading) {
        // ready is false while rendering is active but unfinished, or while loading. The button is
        // VISIBLE (0) only for documents that are ready or loading, and GONE (8) otherwise. It is
        // enabled only when a default device exists and ready is true, and never for a
        // cloud-converted document under the Cloud method. Example: a finished document with no
        // device gives a visible but disabled button.
        boolean active = PrintRenderManager.getInstance().isActive();
        boolean ready;
        if (active && !PrintRenderManager.getInstance().isComplete() || loading) {
            ready = false;
        } else {
            ready = true;
        }
        int visibility = mState.isDocument() && (ready || loading) ? 0 : 8;
        try {
            mViews.previewButton.setVisibility(visibility);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        try {
            boolean enabled = CNMLDeviceManager.getDefaultDevice() == null ? false : ready;
            PrintJobState state = PrintJobState.instance;
            setPreviewButtonEnabled(!state.isCloudConverted || !"Cloud".equals(state.getPreviewMethod()) ? enabled : false);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final boolean refreshPreviewThumbnail(Bitmap bitmap) {
        // Returns true only when the bitmap was placed in the main preview image. A document whose
        // rendering has not started shows the bitmap in the before-cloud image instead and returns
        // false. While a document renders, or when there are several images, a bitmap with 0 width
        // or height is rejected. updatePartsState installs a layout listener whenever this returns
        // false.
        CNMLACmnLog.outObjectMethod(3, this, "refreshPreviewThumbnail");
        boolean refreshed = false;
        if (bitmap != null) {
            StatusViewHolder views = this.mViews;
            if (views != null) {
                ImageView previewImage = views.previewImage;
                if (previewImage == null) {
                    return false;
                }
                // The previous image is released before any branch sets a new one, so even a false
                // result leaves the preview image empty.
                ViewUtil.releaseImage(previewImage);
                if (!PrintJobState.isMultiImage()) {
                    PrintJobState state = this.mState;
                    if (!state.isDocument() || !PrintRenderManager.getInstance().isActive() || PrintRenderManager.getInstance().isComplete()) {
                        if (state.isDocument() && !PrintRenderManager.getInstance().isActive()) {
                            ImageView beforeImage = this.mViews.cloudBeforeImage;
                            if (beforeImage != null) {
                                beforeImage.setImageBitmap(bitmap);
                            }
                            return refreshed;
                        }
                        previewImage.setImageBitmap(bitmap);
                        return true;
                    }
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (width == 0 || height == 0) {
                    return refreshed;
                }
                PrintJobState.instance.getPageCount();
                previewImage.setImageBitmap(bitmap);
                refreshed = true;
            }
        }
        return refreshed;
    }

    /**
     * Instance form of the static setters, for callers that hold the fragment.
     */
    public final void setClickedState(boolean mClickedFlg) {
        this.mClickedFlg = mClickedFlg;
    }

    public final void keepServiceAlive(int mode) {
        // Puts the service into foreground mode if one is running, and adds the screen-on flag to
        // the window; a failure to add the flag is only logged. startPreviewGeneration calls this
        // with mode 1.
        Activity activity = getActivity();
        CNDEService service = ServiceNotifier.getService();
        if (service != null) {
            service.setForegroundMode(mode);
        }
        if (activity != null) {
            try {
                // 128: FLAG_KEEP_SCREEN_ON
                activity.getWindow().addFlags(128);
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            }
        }
    }

    @Override
    public final ScreenType getFragmentType() {
        // Reports the router's current screen rather than a fixed type, so the fragment answers
        // with whichever screen type it was opened as.
        CNMLACmnLog.outStaticMethod(3, PrintPreviewFragment.class.getName(), "getFragmentType");
        return ScreenRouter.instance.currentScreen;
    }

    public final void setPreviewButtonEnabled(boolean enabled) {
        // This setter and the other button and panel setters catch the exception raised when
        // mViews or the view is null, so a call after onDestroyView is logged rather than thrown.
        try {
            mViews.previewButton.setEnabled(enabled);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final void setPrintButtonEnabled(boolean enabled) {
        try {
            mViews.printButton.setEnabled(enabled);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final void setCancelButtonEnabled(boolean enabled) {
        try {
            mViews.directPrintCancelButton.setEnabled(enabled);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    /** A direct print asked for by another app ends here with RESULT_OK, as its cancel ends with 2. */
    public final void onPrintSucceeded() {
        if (mDirectPrint) {
            ScreenRouter.instance.finishWithResult(-1, null);
        }
    }

    /** The print state is done: the controller goes on with the steps still queued. */
    public final void onPrintFinished() {
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            controller.showNext(getActivity());
        }
    }

    @Override
    @RequiresApi(api = 29)
    public final boolean isClosedWifiInterrupt() {
        // A switch that is still pending (REQUEST or CONNECTING) is stopped: the requested network
        // is dropped and DeviceStore receives an ERROR result. The method returns false in every
        // case.
        WifiChangeState changeState = mChangingSsidFlag;
        if (changeState == WifiChangeState.REQUEST || changeState == WifiChangeState.CONNECTING) {
            mChangingSsidFlag = WifiChangeState.STOP;
            WifiNetworkHelper.disableWifiNetwork(MyApplication.getAppContext());
            DeviceStore.getInstance().onSetupResult(UpdateStatus.ERROR);
        }
        return false;
    }

    /**
     * The reconnect ended: success prints, anything else closes the progress and shows the
     * failure.
     */
    @Override
    public final void onReconnectResult(UpdateStatus result) {
        // FINISH is set before posting, so onStop and onStart no longer see a pending switch.
        mChangingSsidFlag = WifiChangeState.FINISH;
        handler.post(new DismissTask(this, result == UpdateStatus.SUCCESSFUL));
    }

    public final void setSettingsEnabled(boolean enabled) {
        try {
            mViews.settingsPanel.setEnabled(enabled);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final void startPrintJob() {
        // Advances the controller. The Wi-Fi handling in the nested listeners calls this once a
        // network switch is done, has failed or was skipped.
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            controller.showNext(getActivity());
        }
    }

    public final boolean showPdfPasswordDialog(FragmentActivity activity) {
        // Returns true only when a new password dialog was shown. Callers store the result as the
        // click lock, so the lock stays taken while the dialog is open. With no activity, no
        // fragment manager or a dialog already open, it returns false. PdfPasswordCallback
        // receives the answer.
        FragmentManager fragmentManager = getActivityFragmentManager();
        boolean shown = false;
        if (activity != null && fragmentManager != null
                && fragmentManager.findFragmentByTag("PRINT_PREVIEW_INPUT_PDF_PASSWORD") == null) {
            ConfigDialog.newWithTitleIds(new PdfPasswordCallback(this, activity), R.string.print_preview_fragment_text_218, 0, R.string.ok, R.string.cancel, R.layout.dialog_print_preview, true)
                    .show(fragmentManager, "PRINT_PREVIEW_INPUT_PDF_PASSWORD");
            shown = true;
        }
        return shown;
    }

    /** Queues the out-of-service / maintenance notice step and shows it. */
    public final void showServiceUnavailable() {
        // The flag is added even when there is no controller, so a later showNext still finds it.
        PrintPreviewController.addFlag(33554432);
        if (mJobController != null) {
            mJobController.showNext(getActivity());
        }
    }

    public final void showPreviewImage() {
        // Picks the thumbnail source in a fixed order. A user-defined paper size shows a
        // placeholder. Active, unfinished rendering requests the page at ReaderHelper.nextId.
        // Several images request the image at that position. Anything else shows a placeholder
        // with a file-type icon.
        CNMLACmnLog.outObjectMethod(3, this, "showPreviewImage");
        CNMLACmnLog.outObjectMethod(3, this, "setCloudConvertBeforeImageVisible");
        PrintJobState state = this.mState;
        boolean document = state.isDocument();
        boolean dialogNotShown = false;
        // The before-cloud container is shown only for a document whose rendering has not started,
        // and is GONE (8) otherwise.
        int beforeVisibility = document && !PrintRenderManager.getInstance().isActive() ? 0 : 8;
        StatusViewHolder views = this.mViews;
        if (views != null) {
            View beforeContainer = views.cloudBeforeContainer;
            if (beforeContainer != null) {
                beforeContainer.setVisibility(beforeVisibility);
            }
        }
        CNMLPrintSetting setting = SettingsApplier.currentSetting;
        int placeholderId = R.drawable.ic_placeholder_id;
        Bitmap bitmap = null;
        PrintImageInfo page = null;
        // Under the Cloud method a different placeholder drawable is used than under Genie.
        // updatePartsState(null) then updates the page text and the panel without an image.
        if (setting != null && "UserSettingPaperSize".equals(setting.getValue("PageSize"))) {
            if ("Cloud".equals(state.getPreviewMethod())) {
                placeholderId = R.drawable.ic_placeholder_id_1a3;
            }
            StatusViewHolder currentViews = this.mViews;
            if (currentViews != null) {
                ViewUtil.setImageResource(currentViews.placeholderImage, placeholderId);
            }
            updatePartsState(null, false);
        } else if (PrintRenderManager.getInstance().isActive() && !PrintRenderManager.getInstance().isComplete()) {
            try {
                PreviewSource source = PrintRenderManager.getInstance().previewSource;
                // The spinner is VISIBLE while the source cannot yet convert the current page, and
                // INVISIBLE once it can; a missing view throws and is logged.
                if (source != null && PrintRenderManager.getInstance().isActive() && !source.canConvertPage(ReaderHelper.nextId)) {
                    this.mViews.previewProgress.setVisibility(View.VISIBLE);
                } else {
                    this.mViews.previewProgress.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                CNMLACmnLog.out(e);
            }
            // Rendered pages live in the preview holder's first document, numbered from 1, and
            // only PDF or office documents look there.
            ArrayList previews = (ArrayList) PreviewFiles.getPreviewHolder().documents;
            if (previews != null && previews.size() > 0) {
                PrintJobState current = PrintJobState.instance;
                if (current.isPdf || current.isOffice) {
                    PrintJobQueue printFile = (PrintJobQueue) previews.get(0);
                    if (printFile != null) {
                        page = printFile.getJob(ReaderHelper.nextId);
                    }
                }
            }
            if (page != null) {
                // The placeholder path "dummyPath" gets DummyImage.create() instead of a
                // print-image request.
                if ("dummyPath".equals(page.getPath())) {
                    updatePartsState(DummyImage.create(), false);
                } else {
                    // With no default device, a new device object is used for the request. The
                    // receiver is set before the request, so an answer that arrives later reaches
                    // printImageRequestFinishNotify for mRequestedPage. An image returned at once
                    // is shown straight away.
                    CNMLPrinter printer = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
                    if (printer == null) {
                        printer = new CanonDevice();
                    }
                    mRequestedPage = page;
                    printer.setPrintImageRequestReceiver(this);
                    GeniePrintSetting previewSetting = SettingsApplier.currentSetting;
                    CNMLImage image = printer.requestPrintImage(page.imageInfo, previewSetting);
                    if (image != null) {
                        updatePartsState(image.getData(), false);
                    }
                }
            }
        } else if (PrintJobState.isMultiImage()) {
            ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
            if (files != null) {
                // With several images, each entry holds one image, so nextId (counted from 1) maps
                // to entry nextId - 1 and its first job. Example: nextId 2 reads the second entry;
                // with only one entry, nothing is requested.
                int index = ReaderHelper.nextId - 1;
                if (PrintJobState.isMultiImage() && files.size() > index) {
                    PrintJobQueue printFile = (PrintJobQueue) files.get(index);
                    if (printFile != null) {
                        page = printFile.getJob(1);
                    }
                }
            }
            if (page != null) {
                CNMLPrinter printer = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
                if (printer == null) {
                    printer = new CanonDevice();
                }
                mRequestedPage = page;
                printer.setPrintImageRequestReceiver(this);
                GeniePrintSetting previewSetting = SettingsApplier.currentSetting;
                CNMLImage image = printer.requestPrintImage(page.imageInfo, previewSetting);
                if (image != null) {
                    updatePartsState(image.getData(), false);
                }
            }
        } else {
            if ("Cloud".equals(state.getPreviewMethod())) {
                placeholderId = R.drawable.ic_placeholder_id_1a3;
            }
            StatusViewHolder currentViews = this.mViews;
            if (currentViews != null) {
                ViewUtil.setImageResource(currentViews.placeholderImage, placeholderId);
            }
            // The file-type icon comes from the int under key 7 of the first job's imageInfo. When
            // that info is missing the type is 0, which gives no icon.
            ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
            if (files != null && files.size() > 0) {
                PrintJobQueue printFile = (PrintJobQueue) files.get(0);
                if (printFile != null && printFile.getJobCount() > 0 && mResources != null) {
                    SparseArray<Object> imageInfo = printFile.getJob(1).imageInfo;
                    updatePartsState(getFileTypeBitmap(imageInfo != null ? CNMLImageInfoKey.getIntValue(imageInfo, 7, 0) : 0), false);
                }
            } else {
                // With no temporary entries yet, a document uses the icon for the first shared
                // buffer's path. updatePartsState is called with loading true, which keeps
                // settings and printing disabled and shows the preview button for documents.
                if (state.isDocument()) {
                    ArrayList sharedFiles = ReaderHelper.buffers;
                    if (sharedFiles != null && sharedFiles.size() > 0) {
                        PrintJobQueue printFile = (PrintJobQueue) sharedFiles.get(0);
                        if (printFile != null) {
                            bitmap = getFileTypeBitmap(CNMLFileUtil.pathToFileType(printFile.currentPath));
                        }
                    }
                }
                updatePartsState(bitmap, true);
                // An office file without entries gets the size notice. The lock is taken when the
                // notice is shown now or was already marked shown, and freed when a dialog with
                // that tag already exists. Other file types just enable the settings panel.
                if (state.isOffice) {
                    getActivity();
                    CNMLACmnLog.outStaticMethod(3, CommonUtil.class.getName(), "openFileSize20mbOverDialog");
                    FragmentManager fragmentManager = getActivityFragmentManager();
                    if (fragmentManager != null
                            && fragmentManager.findFragmentByTag("PRINT_PREVIEW_ALERT_OPEN_FILE_SIZE_20MB_OVER_TAG")
                            == null) {
                        if (!mSizeOverDialogShown) {
                            mSizeOverDialogShown = true;
                            ConfirmDialog.newWithMessageIds(new SizeOverDialogListener(), R.string.print_preview_fragment_message, R.string.ok, 0, true)
                                    .show(fragmentManager, "PRINT_PREVIEW_ALERT_OPEN_FILE_SIZE_20MB_OVER_TAG");
                        }
                    } else {
                        mClickedFlg = false;
                        dialogNotShown = true;
                    }
                    mClickedFlg = !dialogNotShown;
                } else {
                    setSettingsEnabled(true);
                }
            }
        }
    }

    public final void updatePrintSettingViews() {
        // The print button shows the label for the current JobExecMode. An empty mode or label
        // leaves its text unchanged, and any exception is logged so the rest of the method still
        // runs.
        try {
            StatusViewHolder views = this.mViews;
            if (views != null && views.printButton != null && mResources != null) {
                CNMLPrintSetting setting = SettingsApplier.currentSetting;
                if (setting != null) {
                    String value = setting.getValue("JobExecMode");
                    if (!CNMLJCmnUtil.isEmpty(value)) {
                        String label = PrintSettingTable.getExecTypeLabel(value);
                        if (!CNMLJCmnUtil.isEmpty(label)) {
                            this.mViews.printButton.setText(label);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        StatusViewHolder views = this.mViews;
        boolean newPreview = isNewPreview();
        // Texts are filled only when a default device exists and all nine text views are present.
        // The panel is made visible and clickable afterwards in any case.
        if (CNMLDeviceManager.getDefaultDevice() != null && views != null) {
            TextView pageSizeText = views.pageSizeText;
            TextView copiesText = views.copiesText;
            TextView rangeText = views.rangeText;
            TextView colorModeText = views.colorModeText;
            TextView duplexText = views.duplexText;
            TextView stapleText = views.stapleText;
            TextView layoutText = views.layoutText;
            TextView inputSlotText = views.inputSlotText;
            TextView userManagementText = views.userManagementText;
            if (pageSizeText != null && copiesText != null && rangeText != null && colorModeText != null
                    && duplexText != null && stapleText != null && layoutText != null && inputSlotText != null
                    && userManagementText != null) {
                PrintJobState state = PrintJobState.instance;
                Context context = MyApplication.getAppContext();
                if (context != null && context.getResources() != null) {
                    ArrayList<String> descriptions = new ArrayList<>();
                    GeniePrintSetting setting = SettingsApplier.currentSetting;
                    if (setting != null) {
                        pageSizeText.setVisibility(View.VISIBLE);
                        copiesText.setVisibility(View.VISIBLE);
                        rangeText.setVisibility(View.VISIBLE);
                        colorModeText.setVisibility(View.VISIBLE);
                        layoutText.setVisibility(View.VISIBLE);
                        // The duplex, staple, input slot, user management and date rows are GONE
                        // when the setting has no value for them; the date row also needs
                        // PrintFeatures.isDateAvailable.
                        String duplex = setting.getValue("Duplex");
                        if (duplex != null) {
                            duplexText.setVisibility(View.VISIBLE);
                        } else {
                            duplexText.setVisibility(View.GONE);
                        }
                        String staple = setting.getValue("Staple");
                        if (staple != null) {
                            stapleText.setVisibility(View.VISIBLE);
                        } else {
                            stapleText.setVisibility(View.GONE);
                        }
                        String inputSlot = setting.getValue("InputSlot");
                        if (inputSlot != null) {
                            inputSlotText.setVisibility(View.VISIBLE);
                        } else {
                            inputSlotText.setVisibility(View.GONE);
                        }
                        String userManagement = setting.getValue("UserManagement");
                        if (userManagement != null) {
                            userManagementText.setVisibility(View.VISIBLE);
                        } else {
                            userManagementText.setVisibility(View.GONE);
                        }
                        String date = setting.getValue("Date");
                        boolean dateSupported = PrintFeatures.isDateAvailable();
                        TextView dateText = views.dateText;
                        if (date != null && dateSupported) {
                            dateText.setVisibility(View.VISIBLE);
                        } else {
                            dateText.setVisibility(View.GONE);
                        }
                        String pageSize = PrintSettingTable.getOptionLabel("PageSize", setting.getValue("PageSize"));
                        if (pageSize != null) {
                            pageSizeText.setText(pageSize);
                        }
                        // Copies are shown through a format string. An empty or missing value, or
                        // one that is not a number, leaves both the text and the description
                        // empty. Example: "2" is formatted with 2, and "x" gives an empty text.
                        String copiesValue = setting.getValue("Copies");
                        String copies = "";
                        String copiesDescription;
                        if (copiesValue != null && !"".equals(copiesValue)) {
                            try {
                                int count = Integer.parseInt(copiesValue);
                                String format = MyApplication.getAppContext().getString(R.string.print_preview_fragment_format);
                                copies = String.format(format, count);
                                copiesDescription = String.format(format, count);
                            } catch (NumberFormatException e) {
                                CNMLACmnLog.out(e);
                                copiesDescription = "";
                            }
                        } else {
                            copiesDescription = "";
                            copies = "";
                        }
                        copiesText.setText(copies);
                        // A new preview shows the default range string; otherwise the state builds
                        // the range text from the setting.
                        String range = MyApplication.getAppContext().getString(R.string.print_preview_fragment_range);
                        if (!newPreview) {
                            range = state.getPrintRangeText(setting, true);
                        }
                        rangeText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_range_659) + range);
                        String colorModeValue = setting.getValue("ColorMode");
                        String colorMode;
                        // A missing colour mode falls back to a resource string.
                        if (colorModeValue != null) {
                            colorMode = PrintSettingTable.getOptionLabel("ColorMode", colorModeValue);
                        } else {
                            colorMode = MyApplication.getAppContext().getString(R.string.print_preview_fragment_color_mode_035);
                        }
                        colorModeText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_color_mode) + colorMode);
                        String duplexLabel;
                        if (duplex != null) {
                            duplexLabel = PrintSettingTable.getOptionLabel("Duplex", duplex);
                            if (duplexLabel != null) {
                                duplexText.setText(duplexLabel);
                            }
                        } else {
                            duplexLabel = "";
                        }
                        String stapleLabel;
                        if (staple != null) {
                            stapleLabel = PrintSettingTable.getOptionLabel("Staple", staple);
                            stapleText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_staple) + stapleLabel);
                        } else {
                            stapleLabel = "";
                        }
                        String numberUp = setting.getValue("NumberUpInDocument");
                        String numberUpLabel = PrintSettingTable.getOptionLabel("NumberUpInDocument", numberUp);
                        layoutText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_layout) + numberUpLabel);
                        // The layout description defaults to a resource string and is replaced for
                        // 2UP, 4UP, 6UP, 8UP and 9UP; any other value keeps the default.
                        String numberUpDescription = MyApplication.getAppContext().getString(R.string.print_preview_fragment_number_up_description);
                        if ("2UP".equals(numberUp)) {
                            numberUpDescription = MyApplication.getAppContext().getString(R.string.print_preview_fragment_number_up_description_18e);
                        } else if ("4UP".equals(numberUp)) {
                            numberUpDescription = MyApplication.getAppContext().getString(R.string.print_preview_fragment_number_up_description_18f);
                        } else if ("6UP".equals(numberUp)) {
                            numberUpDescription = MyApplication.getAppContext().getString(R.string.print_preview_fragment_number_up_description_190);
                        } else if ("8UP".equals(numberUp)) {
                            numberUpDescription = MyApplication.getAppContext().getString(R.string.print_preview_fragment_number_up_description_191);
                        } else if ("9UP".equals(numberUp)) {
                            numberUpDescription = MyApplication.getAppContext().getString(R.string.print_preview_fragment_number_up_description_192);
                        }
                        String inputSlotLabel;
                        if (inputSlot != null) {
                            inputSlotLabel = PrintSettingTable.getOptionLabel("InputSlot", inputSlot);
                            inputSlotText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_input_slot) + inputSlotLabel);
                        } else {
                            inputSlotLabel = "";
                        }
                        String userManagementLabel;
                        if (userManagement != null) {
                            userManagementLabel = PrintSettingTable.getOptionLabel("UserManagement", userManagement);
                            userManagementText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_user_management) + userManagementLabel);
                        } else {
                            userManagementLabel = "";
                        }
                        String dateLabel;
                        if (date != null && dateSupported) {
                            dateLabel = PrintSettingTable.getOptionLabel("Date", date);
                            dateText.setText(MyApplication.getAppContext().getString(R.string.print_preview_fragment_date) + dateLabel);
                        } else {
                            dateLabel = "";
                        }
                        // descriptions holds the label and value entries in display order.
                        // Optional rows add their pair only when they are shown, so the length of
                        // the list depends on the setting. ViewUtil.setContentDescriptions applies
                        // the list to the settings panel.
                        descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description_2a1));
                        descriptions.add(pageSize);
                        descriptions.add(copiesDescription);
                        descriptions.add(MyApplication.getAppContext().getString(R.string.print_range_setting_fragment_title));
                        descriptions.add(range);
                        descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description));
                        descriptions.add(colorMode);
                        if (duplex != null) {
                            descriptions.add(duplexLabel);
                        }
                        if (staple != null) {
                            descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description_05c));
                            descriptions.add(stapleLabel);
                        }
                        descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description_036));
                        descriptions.add(numberUpDescription);
                        if (inputSlot != null) {
                            descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description_028));
                            descriptions.add(inputSlotLabel);
                        }
                        if (userManagement != null) {
                            descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description_064));
                            descriptions.add(userManagementLabel);
                        }
                        if (date != null && dateSupported) {
                            descriptions.add(MyApplication.getAppContext().getString(R.string.print_preview_fragment_description_01d));
                            descriptions.add(dateLabel);
                        }
                        ViewUtil.setContentDescriptions(views.settingsPanel, descriptions);
                    }
                }
            }
        }
        // The panel, divider and header are shown, and the panel made clickable, even when no
        // device exists.
        StatusViewHolder currentViews = this.mViews;
        if (currentViews != null) {
            View settingsPanel = currentViews.settingsPanel;
            if (settingsPanel != null) {
                settingsPanel.setVisibility(View.VISIBLE);
            }
            View divider = this.mViews.settingsDivider;
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            View header = this.mViews.settingsHeader;
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
        }
        try {
            this.mViews.settingsPanel.setClickable(true);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    public final void startCloudRendering() {
        // Runs only for documents, and only when no EULA update is required. A source is created
        // if none exists, and only a CloudRenderer starts a conversion, so under Genie nothing
        // starts here.
        if (!AppVersionUtil.isEulaUpdateRequired() && PrintJobState.instance.isDocument()) {
            if (PrintRenderManager.getInstance().previewSource == null) {
                createPreviewSource();
            }
            PreviewSource source = PrintRenderManager.getInstance().previewSource;
            if (source != null && source instanceof CloudRenderer) {
                ((CloudRenderer) source).startConversion(true);
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        CNMLACmnLog.outStaticMethod(3, PrintPreviewFragment.class.getName(), "onActivityCreated");
        // Everything below needs the activity, so a detached fragment returns without building
        // views, a controller or settings.
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_472).findViewById(R.id.toolbar_6b0);
        if (toolbar != null) {
            toolbar.setTitle(R.string.print_preview_fragment_title);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        // The router's screen becomes the last fragment type unless it is REMOTE_UI. isNewPreview
        // and the EULA check below depend on this value.
        ScreenType currentType = (mNavigator = ScreenRouter.instance).currentScreen;
        if (currentType != ScreenType.REMOTE_UI) {
            AppContextHolder.lastFragmentType = currentType;
        }
        ScreenType lastType = AppContextHolder.lastFragmentType;
        // Returning from an accepted cloud EULA keeps the lock taken until onPrintRequestResult
        // restarts the print.
        if (lastType == ScreenType.WEB_CLOUD_EULA_VIEW && !AppVersionUtil.isEulaUpdateRequired()) {
            mClickedFlg = true;
        }
        PerformanceLog.begin("printPreviewCreating");
        PerformanceLog.end("deviceChoosing");
        PerformanceLog.end("printerSetting");
        // Both values are computed before any state changes; newPreview also decides whether
        // settings are rebuilt below.
        boolean newPreview = isNewPreview();
        JobOptions miscIntentExtras = getMiscIntentExtras(requireActivity().getIntent());
        boolean startNewPreview = isNewPreview();
        PrintJobState state = this.mState;
        // A new preview rebuilds the job list from SessionState.pendingItemList. Each item becomes
        // a PrintJobQueue holding one job, whose path is the canonical path or, failing that, the
        // URI text; items with neither are dropped. The pending list is then cleared so it is not
        // read twice.
        if (startNewPreview) {
            ArrayList sharedItems = new ArrayList<>();
            List pendingItems = SessionState.pendingItemList;
            if (pendingItems != null) {
                sharedItems.addAll(pendingItems);
            }
            new ArrayList<>();
            ArrayList printFiles = new ArrayList<>();
            if (!CNMLJCmnUtil.isEmpty(sharedItems)) {
                for (FileEntry item : (ArrayList<FileEntry>) sharedItems) {
                    if (item != null) {
                        int fileType = item.getFileType();
                        RequestRecord info = item.fileInfo;
                        String extension = info == null ? null : info.body;
                        PrintJobQueue printFile = new PrintJobQueue(101, fileType, extension);
                        String path = item.getCanonicalPath();
                        if (path == null && item.getUri() != null) {
                            path = item.getUri().toString();
                        }
                        if (path != null) {
                            printFile.addJob(path);
                            printFiles.add(printFile);
                        }
                    }
                }
            }
            ReaderHelper.buffers = printFiles;
            SessionState.pendingItemList = null;
            // All type flags are reset first, so a file that matches nothing leaves them false.
            boolean externalCall = miscIntentExtras.isExternalCall;
            state.returnFragmentType = lastType;
            state.documentType = 0;
            state.isPdf = false;
            state.isOffice = false;
            state.isUnsupportedFile = false;
            state.isUnsupportedImage = false;
            state.isExternalRequest = externalCall;
            // Document type comes from the first entry. Office files map by extension, ignoring
            // case: .doc 2, .docx 3, .ppt 4, .pptx 5, .xls 6, .xlsx 7, and any other extension 0.
            // File type 201 gives 1, and anything else gives 0. Example: ".XLSX" is lower-cased
            // and becomes 7.
            if (!CNMLJCmnUtil.isEmpty(printFiles)) {
                PrintJobQueue first = (PrintJobQueue) printFiles.get(0);
                int documentType;
                if (first != null) {
                    int fileType = first.count;
                    if (CNMLFileUtil.isOffice(fileType)) {
                        String extension = first.name;
                        if (extension != null) {
                            String lowerExtension = extension.toLowerCase(Locale.ENGLISH);
                            if (".doc".equals(lowerExtension)) {
                                documentType = 2;
                            } else if (".docx".equals(lowerExtension)) {
                                documentType = 3;
                            } else if (".xls".equals(lowerExtension)) {
                                documentType = 6;
                            } else if (".xlsx".equals(lowerExtension)) {
                                documentType = 7;
                            } else if (".ppt".equals(lowerExtension)) {
                                documentType = 4;
                            } else if (".pptx".equals(lowerExtension)) {
                                documentType = 5;
                            } else {
                                documentType = 0;
                            }
                        } else {
                            documentType = 0;
                        }
                    } else if (fileType == 201) {
                        documentType = 1;
                    } else {
                        documentType = 0;
                    }
                } else {
                    documentType = 0;
                }
                state.documentType = documentType;
                PrintJobQueue firstFile = (PrintJobQueue) printFiles.get(0);
                state.isPdf = false;
                state.isOffice = false;
                state.isUnsupportedFile = false;
                state.isUnsupportedImage = false;
                // Type 1 sets isPdf and any other non-zero type sets isOffice. For type 0, file
                // type 105 sets isUnsupportedImage and 400 sets isUnsupportedFile.
                int type = state.documentType;
                if (type != 0) {
                    if (type == 1) {
                        state.isPdf = true;
                    } else {
                        state.isOffice = true;
                    }
                } else if (firstFile != null) {
                    int fileType = firstFile.count;
                    if (fileType != 105) {
                        if (fileType == 400) {
                            state.isUnsupportedFile = true;
                        }
                    } else {
                        state.isUnsupportedImage = true;
                    }
                }
            }
            // A raw size of 0×0 makes createPreviewSource use the unsized PdfRenderSession
            // constructor. Paging restarts at 1.
            state.rawWidth = 0;
            state.rawHeight = 0;
            ReaderHelper.queue = null;
            ReaderHelper.nextId = 1;
            // previousFragmentType records this entry, and the cloud-converted flag and the
            // preview source are reset for the new files.
            state.previousFragmentType = AppContextHolder.lastFragmentType;
            PrintJobState.instance.isCloudConverted = false;
            clearPreviewSource();
        }
        // Returning from DUMMY_VIEW forgets the stored PDF password.
        if (lastType == ScreenType.DUMMY_VIEW) {
            AppContextHolder.pdfPassword = null;
        }
        // An external call prepares CommonUtil for the external request before settings are built.
        if (miscIntentExtras.isExternalCall) {
            CommonUtil.prepareExternalRequest();
        }
        CNMLDevice defaultDevice = CNMLDeviceManager.getDefaultDevice();
        CNMLDevice lastDevice = state.printer;
        boolean deviceChanged;
        // The device counts as changed when exactly one of the old and new devices is null, or
        // when they differ. When they are equal and a timestamp is stored (not -1), a different
        // additional update timestamp also counts. Example: same printer, stored 5, now 7, so it
        // has changed. The device and its timestamp are then saved for the next visit.
        if (lastDevice == null && defaultDevice != null || lastDevice != null && defaultDevice == null
                || lastDevice != null && defaultDevice != null && !lastDevice.equals(defaultDevice)) {
            deviceChanged = true;
        } else {
            deviceChanged = false;
        }
        if (!deviceChanged && state.updateTimestamp != -1L && state.printer != null
                && state.printer.equals(defaultDevice)) {
            deviceChanged = state.updateTimestamp != defaultDevice.getAdditionalUpdateTimestampForPrint();
        }
        state.printer = defaultDevice;
        if (defaultDevice != null) {
            state.updateTimestamp = defaultDevice.getAdditionalUpdateTimestampForPrint();
        }
        String message = "";
        // Settings are rebuilt for a new preview or a changed device; a plain return from another
        // screen keeps the current setting.
        if (newPreview || deviceChanged) {
            int settingType = state.getSettingType();
            CNMLDevice currentDevice = CNMLDeviceManager.getDefaultDevice();
            // First use only. With no device the flag is simply set. With a printer, any old
            // setting is terminated and replaced by a fresh one, and the stored values are applied
            // and restored.
            if (!SettingsApplier.initialized) {
                if (currentDevice == null) {
                    SettingsApplier.initialized = true;
                } else if (currentDevice instanceof CNMLPrinter) {
                    CNMLPrinter printer = (CNMLPrinter) currentDevice;
                    SettingsApplier.initialized = true;
                    CNMLPrintSetting oldSetting = SettingsApplier.currentSetting;
                    if (oldSetting != null) {
                        oldSetting.terminate();
                        SettingsApplier.currentSetting = null;
                    }
                    SettingsApplier.applySettings(SettingsApplier.currentSetting = new GeniePrintSetting(printer, settingType));
                    SettingsApplier.restoreSettings(SettingsApplier.currentSetting);
                }
            }
            applySettings: {
                if (newPreview || deviceChanged) {
                    // A new preview discards the saved overrides. Otherwise the current values of
                    // SettingKeys.overrideKeys are saved before the setting is replaced, and put
                    // back afterwards.
                    HashMap savedValues = SettingsApplier.overrides;
                    if (newPreview) {
                        savedValues.clear();
                    }
                    if (!newPreview) {
                        CNMLPrintSetting currentSetting = SettingsApplier.currentSetting;
                        if (currentSetting != null && currentSetting.getFamilyName() != null && !newPreview) {
                            for (String key : (ArrayList<String>) SettingKeys.overrideKeys) {
                                String value = SettingsApplier.currentSetting.getValue(key);
                                if (value != null) {
                                    savedValues.put(key, value);
                                }
                            }
                        }
                    }
                    // With no default device, the setting becomes a default Genie setting, the
                    // stored printer preferences are removed, and the labelled break skips the
                    // rest of the rebuild.
                    if (deviceChanged || SettingsApplier.printer == null) {
                        if (currentDevice == null) {
                            SettingsApplier.printer = new CanonDevice();
                            CNMLPrintSetting currentSetting = SettingsApplier.currentSetting;
                            if (currentSetting != null) {
                                currentSetting.terminate();
                                SettingsApplier.currentSetting = null;
                            }
                            GeniePrintSetting defaultSetting = new GeniePrintSetting(settingType);
                            defaultSetting.previewMethod = "Genie";
                            defaultSetting.isDefaultSetting = true;
                            SettingsApplier.currentSetting = defaultSetting;
                            CommonUtil.lastPrinter = null;
                            for (String key : (ArrayList<String>) SettingKeys.persistentKeys) {
                                PrefsStore.removePreference(key);
                            }
                            break applySettings;
                        }
                        // A copy of the device's map becomes the printer behind the preview
                        // setting, and CommonUtil.lastPrinter points to the same object.
                        SettingsApplier.printer = CommonUtil.lastPrinter = new CanonDevice(currentDevice.getMap());
                    }
                    String autoColor = PrefsStore.getPreference("AutoColor_Is_Included_In_ColorMode", Boolean.FALSE.toString());
                    SettingsApplier.autoColorIncluded = Boolean.TRUE.toString().equals(autoColor);
                    // PageSize falls back to the default when there is no page size preference,
                    // when there was no setting, or when the device changed.
                    boolean resetPageSize = SettingsApplier.currentSetting == null || deviceChanged;
                    CNMLPrinter previewPrinter = SettingsApplier.printer;
                    GeniePrintSetting newSetting = new GeniePrintSetting(previewPrinter, settingType);
                    if (PrefsStore.getPreference("PageSize", null) == null || resetPageSize) {
                        newSetting.setValue("PageSize", CNMLPrintSettingPageSizeType.getDefault());
                    }
                    SettingsApplier.applySettings(newSetting);
                    // Saved preferences are restored only for the same device; a changed device
                    // keeps the fresh defaults.
                    if (SettingsApplier.currentSetting != null) {
                        if (!deviceChanged) {
                            SettingsApplier.restoreSettings(newSetting);
                        }
                        if (!newPreview) {
                            for (String key : (ArrayList<String>) SettingKeys.overrideKeys) {
                                String value = (String) savedValues.get(key);
                                if (value != null) {
                                    newSetting.setValue(key, value);
                                }
                            }
                        }
                    }
                    // A changed device resets AuthenticateWhenPrint to its default and rewrites
                    // the persistent preferences from the new setting, removing keys it lacks. On
                    // the same device, a missing AuthenticateWhenPrint preference becomes "On" in
                    // both the setting and the preferences.
                    if (deviceChanged) {
                        String authenticateDefault = CNMLPrintSettingAuthenticateWhenPrintType.getDefault();
                        if (!authenticateDefault.equals(newSetting.getValue("AuthenticateWhenPrint"))) {
                            newSetting.setValue("AuthenticateWhenPrint", authenticateDefault);
                        }
                        for (String key : (ArrayList<String>) SettingKeys.persistentKeys) {
                            String value = newSetting.getValue(key);
                            if (value != null) {
                                PrefsStore.putPreference(key, value);
                                continue;
                            }
                            PrefsStore.removePreference(key);
                        }
                    } else if (PrefsStore.getPreference("AuthenticateWhenPrint", null) == null) {
                        newSetting.setValue("AuthenticateWhenPrint", "On");
                        PrefsStore.putPreference("AuthenticateWhenPrint", "On");
                    }
                    // The old setting is terminated before the new one is published in
                    // SettingsApplier.currentSetting.
                    CNMLPrintSetting previousSetting = SettingsApplier.currentSetting;
                    if (previousSetting != null) {
                        previousSetting.terminate();
                        SettingsApplier.currentSetting = null;
                    }
                    SettingsApplier.currentSetting = newSetting;
                    // autoColorIncluded is recomputed from the new ColorMode options (true when
                    // one of them is "AutoColor") and saved, replacing the value read from
                    // preferences above.
                    SettingsApplier.autoColorIncluded = false;
                    List<CNMLSettingItem> colorModes = newSetting.getContents("ColorMode");
                    if (colorModes != null && !CNMLJCmnUtil.isEmpty(colorModes)) {
                        for (CNMLSettingItem item : colorModes) {
                            if (item != null && "AutoColor".equals(item.getValue())) {
                                SettingsApplier.autoColorIncluded = true;
                                break;
                            }
                        }
                    }
                    PrefsStore.putPreference("AutoColor_Is_Included_In_ColorMode", Boolean.toString(SettingsApplier.autoColorIncluded));
                    CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                    List<CNMLSettingItem> colorModeItems = SettingsApplier.currentSetting.getContents("ColorMode");
                    // a monochrome printer found by search is switched to mono when it offers it
                    if (device != null && colorModeItems != null && !device.isColor()
                            && !device.isManuallyRegister()) {
                        for (CNMLSettingItem item : colorModeItems) {
                            if (item != null && "Mono".equals(item.getValue())) {
                                SettingsApplier.currentSetting.setValue("ColorMode", "Mono");
                                break;
                            }
                        }
                    }
                }
            }
            if (isNewPreview() && SettingsApplier.currentSetting != null) {
                String guestLogin = SecurePrefs.getString("UserInfoGuestLogin");
                String nameUsedWhenPrinting = SecurePrefs.getString("UserInfoNameUsedWhenPrinting");
                String userName = SecurePrefs.getString("UserInfoUserName");
                String password = SecurePrefs.getString("UserInfoPassword");
                String domainName = SecurePrefs.getString("UserInfoDomainName");
                if ("0".equals(guestLogin) && "1".equals(nameUsedWhenPrinting)) {
                    if (userName != null && !userName.isEmpty()) {
                        SettingsApplier.currentSetting.setValue("UserName", userName);
                    }
                    if (password != null && password.length() > 0) {
                        if (password.length() <= 32 && CNMLJCmnUtil.isMatch(password, "\\u0020-\\u007E")) {
                            SettingsApplier.currentSetting.setValue("UserAuthenticationPassword", password);
                        }
                    } else {
                        SettingsApplier.currentSetting.setValue("UserAuthenticationPassword", "");
                    }
                    if (domainName != null && !domainName.isEmpty()) {
                        SettingsApplier.currentSetting.setValue("DomainName", domainName);
                    }
                }
            }
            // A page size held in CommonUtil.requestedPageSize overrides whatever the rebuild
            // chose.
            if (CommonUtil.requestedPageSize != null) {
                SettingsApplier.currentSetting.setValue("PageSize", CommonUtil.requestedPageSize);
            }
            if (newPreview) {
                GeniePrintSetting resolutionSetting = SettingsApplier.currentSetting;
                if (resolutionSetting != null) {
                    String resolution = resolutionSetting.getValue("Resolution");
                    String previewMethod = resolutionSetting.getValue("PreviewMethod");
                    // A new preview lowers 600dpi to 300dpi for office files, and for PDFs with
                    // setting type 0 under the Cloud method; Genie PDFs keep 600dpi.
                    if ("600dpi".equals(resolution)) {
                        if (state.isOffice) {
                            resolutionSetting.setValue("Resolution", "300dpi");
                        } else if (state.isPdf && state.getSettingType() == 0 && "Cloud".equals(previewMethod)) {
                            resolutionSetting.setValue("Resolution", "300dpi");
                        }
                    }
                }
                GeniePrintSetting layoutSetting = SettingsApplier.currentSetting;
                if (layoutSetting != null) {
                    String numberUp = layoutSetting.getValue("NumberUpInDocument");
                    String previewMethod = layoutSetting.getValue("PreviewMethod");
                    // Layouts other than 1UP and 2UP become 1UP for office files and for Cloud
                    // PDFs. Example: 4UP on an office file becomes 1UP, while 2UP stays.
                    if (!"1UP".equals(numberUp) && !"2UP".equals(numberUp)) {
                        if (state.isOffice) {
                            layoutSetting.setValue("NumberUpInDocument", "1UP");
                        } else if (state.isPdf && "Cloud".equals(previewMethod)) {
                            layoutSetting.setValue("NumberUpInDocument", "1UP");
                        }
                    }
                }
            }
        }
        // One animation instance is shared by both animation grids.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.status_animation);
        StatusViewHolder views = new StatusViewHolder();
        views.statusAnimationImages = null;
        views.directPrintAnimationImages = null;
        // Views are looked up in the activity's layout, so the fragment's layout must already be
        // attached there.
        View root = (LinearLayout) getActivity().findViewById(R.id.print_preview_fragment_on_activity_created);
        views.errorPanel = (LinearLayout) root.findViewById(R.id.error_panel);
        views.errorIcon = (ImageView) root.findViewById(R.id.error_icon);
        views.errorText = (TextView) root.findViewById(R.id.error_text);
        views.messagePanel = (LinearLayout) root.findViewById(R.id.message_panel);
        views.messageText = (TextView) root.findViewById(R.id.message_text);
        views.previewFrame = (FrameLayout) root.findViewById(R.id.preview_frame);
        views.previewContainer = (ConstraintLayout) root.findViewById(R.id.preview_container);
        views.previewImage = (ImageView) root.findViewById(R.id.preview_image);
        views.previewProgress = (ProgressBar) root.findViewById(R.id.preview_progress);
        views.pageCountText = (TextView) root.findViewById(R.id.page_count_text);
        views.cloudPanel = (LinearLayout) root.findViewById(R.id.cloud_panel);
        views.userPaperPanel = (LinearLayout) root.findViewById(R.id.user_paper_panel);
        views.cloudBeforeContainer = (ViewGroup) root.findViewById(R.id.cloud_before_container);
        views.cloudBeforeImage = (ImageView) root.findViewById(R.id.cloud_before_image);
        views.placeholderImage = (ImageView) root.findViewById(R.id.placeholder_image);
        TextView previewButton = views.previewButton = (TextView) root.findViewById(R.id.preview_button);
        views.settingsHeader = (LinearLayout) root.findViewById(R.id.settings_header);
        views.settingsDivider = root.findViewById(R.id.settings_divider);
        LinearLayout settingsPanel = views.settingsPanel = (LinearLayout) root.findViewById(R.id.settings_panel);
        views.pageSizeText = (TextView) root.findViewById(R.id.page_size_text);
        views.copiesText = (TextView) root.findViewById(R.id.copies_text);
        views.rangeText = (TextView) root.findViewById(R.id.range_text);
        views.colorModeText = (TextView) root.findViewById(R.id.color_mode_text);
        views.duplexText = (TextView) root.findViewById(R.id.duplex_text);
        views.stapleText = (TextView) root.findViewById(R.id.staple_text);
        views.layoutText = (TextView) root.findViewById(R.id.layout_text);
        views.inputSlotText = (TextView) root.findViewById(R.id.input_slot_text);
        views.userManagementText = (TextView) root.findViewById(R.id.user_management_text);
        views.dateText = (TextView) root.findViewById(R.id.date_text);
        TextView printButton = views.printButton = (TextView) root.findViewById(R.id.print_button);
        ViewUtil.setImageResource(views.errorIcon, R.drawable.ic_icon_res);
        ViewUtil.setBackgroundResource(views.cloudBeforeContainer, R.drawable.ic_print_preview_fragment_image);
        // The preview image, the settings panel and both buttons all route to onClick.
        views.previewImage.setOnClickListener(this);
        settingsPanel.setOnClickListener(this);
        printButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        LinearLayout statusPanel = (LinearLayout) getActivity().findViewById(R.id.status_panel);
        views.statusPanel = statusPanel;
        views.statusTitleText = (TextView) statusPanel.findViewById(R.id.status_title_text);
        views.statusCancelButton = (TextView) statusPanel.findViewById(R.id.status_cancel_button);
        views.statusStopButton = (TextView) statusPanel.findViewById(R.id.status_stop_button);
        views.statusHelpButton = (TextView) statusPanel.findViewById(R.id.status_help_button);
        views.statusFrame = (FrameLayout) statusPanel.findViewById(R.id.status_frame);
        views.statusContentLayout = (LinearLayout) statusPanel.findViewById(R.id.status_content_layout);
        views.statusIconFrame = (FrameLayout) statusPanel.findViewById(R.id.status_icon_frame);
        views.statusProgressFrame = (FrameLayout) statusPanel.findViewById(R.id.status_progress_frame);
        Class imageViewClass = ImageView.class;
        // The dimensions {5, 3} make a 5 by 3 ImageView grid, with each row bound to three view
        // ids. If a bind throws, the entries of the later rows stay null, and onDestroyView
        // releases the grid entry by entry.
        int[] dimensions = new int[2];
        dimensions[1] = 3;
        dimensions[0] = 5;
        ImageView[][] statusImages = views.statusAnimationImages = (ImageView[][]) Array.newInstance(imageViewClass, dimensions);
        try {
            StatusAnimation.bindRow(statusImages[0], statusPanel, R.id.print_preview_fragment_view_421, R.id.print_preview_fragment_view, R.id.print_preview_fragment_view_422);
            StatusAnimation.bindRow(views.statusAnimationImages[1], statusPanel, R.id.print_preview_fragment_view_424, R.id.print_preview_fragment_view_423, R.id.print_preview_fragment_view_425);
            StatusAnimation.bindRow(views.statusAnimationImages[2], statusPanel, R.id.print_preview_fragment_view_427, R.id.print_preview_fragment_view_426, R.id.print_preview_fragment_view_428);
            StatusAnimation.bindRow(views.statusAnimationImages[3], statusPanel, R.id.print_preview_fragment_view_42a, R.id.print_preview_fragment_view_429, R.id.print_preview_fragment_view_42b);
            StatusAnimation.bindRow(views.statusAnimationImages[4], statusPanel, R.id.print_preview_fragment_view_42d, R.id.print_preview_fragment_view_42c, R.id.print_preview_fragment_view_42e);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        StatusAnimation.setAnimation(views.statusAnimationImages, animation);
        views.statusStopButton.setOnClickListener(this);
        views.statusCancelButton.setOnClickListener(this);
        views.statusHelpButton.setOnClickListener(this);
        LinearLayout resultPanel = (LinearLayout) getActivity().findViewById(R.id.result_panel);
        views.resultPanel = resultPanel;
        if (resultPanel != null) {
            views.resultContainer = (ViewGroup) resultPanel.findViewById(R.id.result_container);
            views.resultTitleText = (TextView) resultPanel.findViewById(R.id.result_title_text);
            views.resultMessageText = (TextView) resultPanel.findViewById(R.id.result_message_text);
            views.resultCloseButton = (TextView) resultPanel.findViewById(R.id.result_close_button);
        }
        views.resultCloseButton.setOnClickListener(this);
        LinearLayout directPrintPanel = (LinearLayout) getActivity().findViewById(R.id.direct_print_panel);
        views.directPrintPanel = directPrintPanel;
        views.directPrintTitleText = (TextView) directPrintPanel.findViewById(R.id.direct_print_title_text);
        views.directPrintCancelButton = (TextView) directPrintPanel.findViewById(R.id.direct_print_cancel_button);
        Class directImageViewClass = ImageView.class;
        int[] directDimensions = new int[2];
        directDimensions[1] = 3;
        directDimensions[0] = 5;
        ImageView[][] directPrintImages = views.directPrintAnimationImages = (ImageView[][]) Array.newInstance(directImageViewClass, directDimensions);
        try {
            StatusAnimation.bindRow(directPrintImages[0], directPrintPanel, R.id.print_preview_fragment_view_430, R.id.print_preview_fragment_view_42f, R.id.print_preview_fragment_view_431);
            StatusAnimation.bindRow(views.directPrintAnimationImages[1], directPrintPanel, R.id.print_preview_fragment_view_433, R.id.print_preview_fragment_view_432, R.id.print_preview_fragment_view_434);
            StatusAnimation.bindRow(views.directPrintAnimationImages[2], directPrintPanel, R.id.print_preview_fragment_view_436, R.id.print_preview_fragment_view_435, R.id.print_preview_fragment_view_437);
            StatusAnimation.bindRow(views.directPrintAnimationImages[3], directPrintPanel, R.id.print_preview_fragment_view_439, R.id.print_preview_fragment_view_438, R.id.print_preview_fragment_view_43a);
            StatusAnimation.bindRow(views.directPrintAnimationImages[4], directPrintPanel, R.id.print_preview_fragment_view_43c, R.id.print_preview_fragment_view_43b, R.id.print_preview_fragment_view_43d);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
        StatusAnimation.setAnimation(views.directPrintAnimationImages, animation);
        views.directPrintCancelButton.setOnClickListener(this);
        this.mViews = views;
        // mDirectPrint and mExternalRequest are set before the controller is constructed, since it
        // receives both.
        mDirectPrint = miscIntentExtras.isDirectPrint;
        if (miscIntentExtras.isExternalCall) {
            String externalId = miscIntentExtras.externalId;
            boolean externalFlag = miscIntentExtras.externalFlag;
            String externalData = miscIntentExtras.externalData;
            mExternalRequest = new ContentsDownloadRequest(externalId, externalData, externalFlag);
            CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
            GeniePrintSetting setting = SettingsApplier.currentSetting;
            // For an external call, the current PreviewMethod is saved in
            // CommonUtil.savedPreviewMethod (only while that is empty) and the method is forced to
            // Genie.
            if (device != null && setting != null && CNMLJCmnUtil.isEmpty(CommonUtil.savedPreviewMethod)) {
                CommonUtil.savedPreviewMethod = setting.getValue("PreviewMethod");
                setting.setValue("PreviewMethod", "Genie");
            }
        }
        // The controller takes the bound views, so it is created only after mViews is set;
        // requireActivity() must return a MainActivity.
        mJobController = new PrintPreviewController(this.mViews, this, mDirectPrint, mExternalRequest,
                ((MainActivity) requireActivity()).printerRegistrar);
        this.mResources = MyApplication.getAppContext().getResources();
        CNMLACmnLog.outObjectMethod(3, this, "initPreviewPanel");
        // Initial panel: 7 for a user-defined paper size; 5 or 6 for unsupported files or images;
        // for a document back from zoom or settings, 0 while rendering runs and 3 otherwise.
        // Everything else gets 1 with the message, which names several images or is empty.
        if (this.mViews != null) {
            ScreenType previousType = AppContextHolder.lastFragmentType;
            CNMLPrintSetting setting = SettingsApplier.currentSetting;
            int panelType;
            if (setting != null && "UserSettingPaperSize".equals(setting.getValue("PageSize"))) {
                panelType = 7;
            } else {
                panelType = 1;
            }
            if (panelType != 7) {
                if (state.isUnsupportedFile) {
                    panelType = 5;
                } else if (state.isUnsupportedImage) {
                    panelType = 6;
                } else if (state.isDocument() && (previousType == ScreenType.ZOOM_PREVIEW_VIEW
                        || previousType == ScreenType.PRINT_SETTING_VIEW)) {
                    panelType = PrintRenderManager.getInstance().isActive() && !PrintRenderManager.getInstance().isComplete() ? 0 : 3;
                } else {
                    if (PrintJobState.isMultiImage()) {
                        message = this.mResources.getString(R.string.print_preview_fragment_message_1d4);
                    }
                    TextView messageText = this.mViews.messageText;
                    if (messageText != null) {
                        messageText.setText(message);
                    }
                }
            }
            updatePreviewButton(false);
            updatePreviewPanel(panelType);
        }
        // Settings and printing stay disabled until preparation finishes, and the render manager
        // reports to this fragment.
        setSettingsEnabled(false);
        setPrintButtonEnabled(false);
        PrintRenderManager.getInstance().setListener(this);
        // For documents, this decides whether rendered output is out of date. It is when the
        // preview method changed since the last visit; for a Genie PDF, when there is no device or
        // the raw page size changed; and when the device's PDF direct-print mode changed. Output
        // found out of date is cleared.
        if (state.isDocument()) {
            CNMLDevice device = (CanonDevice) CNMLDeviceManager.getDefaultDevice();
            "Cloud".equals(state.getPreviewMethod());
            String lastPreviewMethod = state.lastPreviewMethod;
            String previewMethod = state.getPreviewMethod();
            boolean needsReset;
            if (lastPreviewMethod != null && !lastPreviewMethod.equals(previewMethod)) {
                needsReset = true;
            } else {
                needsReset = false;
            }
            if (!needsReset && state.isPdf) {
                String method = state.getPreviewMethod();
                if (method == null || method.equals("Genie")) {
                    if (device == null) {
                        state.rawWidth = 0;
                        state.rawHeight = 0;
                        needsReset = true;
                    } else {
                        needsReset = false;
                        int width;
                        int height;
                        // Without PDF direct print, the raw size comes from the layout of the
                        // first printed page: PrintRangeFrom, or 1 when that is missing or not a
                        // number. With direct print, or no layout item, the size is 0x0. Example:
                        // from "3" the layout item for page 3 is used, and a size that differs
                        // from the stored one forces a reset.
                        if (!device.isUsePDFDirectPrint()) {
                            CNMLPrintSetting setting = SettingsApplier.currentSetting;
                            int firstPage = 1;
                            try {
                                firstPage = Integer.parseInt(setting.getValue("PrintRangeFrom"));
                            } catch (NumberFormatException e) {
                                // the layout starts at page 1 then
                            }
                            CNMLPrintableRawDataLayouter.RawDataLayoutItem layoutItem = new CNMLPrintableRawDataLayouter(setting,
                                    true).getRawDataLayoutItem(firstPage);
                            if (layoutItem != null) {
                                width = layoutItem.getWidth();
                                height = layoutItem.getHeight();
                            } else {
                                height = 0;
                                width = 0;
                            }
                        } else {
                            height = 0;
                            width = 0;
                        }
                        if (state.rawWidth != width || state.rawHeight != height) {
                            state.rawWidth = width;
                            state.rawHeight = height;
                            needsReset = true;
                        }
                    }
                }
                if (!needsReset && device != null && device.isUsePDFDirectPrint() != state.lastPdfDirectPrint) {
                    needsReset = true;
                }
            }
            if (needsReset) {
                clearPreviewSource();
            }
            // lastPreviewMethod is cleared after the check, and the direct-print mode is
            // remembered for the next visit.
            state.lastPreviewMethod = null;
            if (device != null) {
                state.lastPdfDirectPrint = device.isUsePDFDirectPrint();
            }
        }
        // Preparation runs as the operation "prepare_preview" with this fragment as its listener;
        // both handles are kept for beforeSwitchFragment.
        RefreshOperation operation = new RefreshOperation(this);
        mPrepareOperation = operation;
        operation.listener = this;
        mPrepareFuture = CNMLOperationManager.addOperation("prepare_preview", operation);
    }

    @Override
    public final boolean onBackKey() {
        // Always consumes the back key. While the lock is taken the press is ignored; otherwise
        // the lock is taken and handleBack decides who releases it.
        CNMLACmnLog.outObjectMethod(2, this, "onBackKey");
        if (mClickedFlg) {
            return true;
        }
        mClickedFlg = true;
        handleBack();
        return true;
    }

    @Override
    public final void onClick(View view) {
        CNMLACmnLog.outObjectMethod(3, this, "onClick");
        // Two guards run in order: the 100 ms debounce, then the click lock, which is taken before
        // any branch runs.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastClickTime < 100L) {
            return;
        }
        mLastClickTime = currentTimeMillis;
        if (mClickedFlg) {
            return;
        }
        mClickedFlg = true;
        // The preview image opens the zoom view only for several images or while rendering is
        // unfinished; otherwise the lock is freed at once.
        if (view.getId() == R.id.preview_image) {
            if (!PrintJobState.isMultiImage() && (!PrintRenderManager.getInstance().isActive() || PrintRenderManager.getInstance().isComplete())) {
                mClickedFlg = false;
            } else {
                super.switchFragment(ScreenType.ZOOM_PREVIEW_VIEW);
            }
        } else if (view.getId() == R.id.settings_panel) {
            // The settings panel opens print settings and keeps the lock, since the fragment is
            // being left.
            PerformanceLog.begin("printerSetting");
            super.switchFragment(ScreenType.PRINT_SETTING_VIEW);
        } else {
            PrintPreviewController controller = this.mJobController;
            if (controller != null) {
                int id = view.getId();
                FragmentActivity activity = getActivity();
                // The controller's own fragment reference is used to start cloud rendering.
                PrintPreviewFragment fragment = controller.printFragment;
                RenderingIndicator indicator = RenderingIndicator.instance;
                boolean unlock;
                handleClick: {
                    // The preview button and the print button both check the page size when
                    // capability 131072 is present. A page size outside paperSizes shows a
                    // snackbar and releases the lock instead of starting a job.
                    if (id == R.id.preview_button) {
                        PerformanceLog.begin("printRendering");
                        PrintPreviewController.updateFlags(false);
                        if (PrintPreviewController.isFlagSet(131072)) {
                            CNMLPrintSetting setting = SettingsApplier.currentSetting;
                            boolean supported;
                            String pageSize;
                            if (setting != null && (pageSize = setting.getValue("PageSize")) != null) {
                                supported = PrintPreviewController.paperSizes.contains(pageSize);
                            } else {
                                supported = false;
                            }
                            if (!supported) {
                                PerformanceLog.end("printRendering");
                                new SnackbarRunnable(1, view, activity.getString(R.string.print_preview_fragment_message_3ad)).run();
                                unlock = true;
                                break handleClick;
                            }
                        }
                        // updateFlags(false) marks this as a preview run. The print button below
                        // passes true.
                        PrintPreviewController.updateFlags(false);
                        // For a job carrying flag 131072, the indicator is shown and cloud
                        // conversion starts before the controller advances.
                        if (PrintPreviewController.isFlagSet(131072)) {
                            indicator.show();
                            if (fragment != null) {
                                fragment.startCloudRendering();
                                PerformanceLog.begin("cloudRendering");
                            }
                        }
                        unlock = controller.showNext(activity);
                    } else if (id == R.id.print_button) {
                        PrintPreviewController.updateFlags(true);
                        if (PrintPreviewController.isFlagSet(131072)) {
                            CNMLPrintSetting setting = SettingsApplier.currentSetting;
                            boolean supported;
                            String pageSize;
                            if (setting != null && (pageSize = setting.getValue("PageSize")) != null) {
                                supported = PrintPreviewController.paperSizes.contains(pageSize);
                            } else {
                                supported = false;
                            }
                            if (!supported) {
                                PerformanceLog.end("printRendering");
                                new SnackbarRunnable(1, view, activity.getString(R.string.print_preview_fragment_message_3ad)).run();
                                unlock = true;
                                break handleClick;
                            }
                        }
                        // Printing turns cloud rendering off, then records use counts through
                        // PrintHelper: one for an external contents request that has entries, and
                        // one for a PDF sent by direct print.
                        controller.setUseCloudRendering(false);
                        PerformanceLog.begin("printPrinting");
                        if (controller.contentsRequest != null) {
                            ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
                            if (files != null && files.size() > 0) {
                                PrintHelper.printWithDefault(FeatureKey.EXT_PRINT_TIMES);
                                PrintHelper.release();
                            }
                        }
                        if (PrintJobState.instance.isPdf && CommonUtil.isPdfDirectPrintEnabled()) {
                            PrintHelper.printWithDefault(FeatureKey.PDF_DIRECT_PRINT_TIMES);
                            PrintHelper.release();
                        }
                        PrintPreviewController.updateFlags(true);
                        if (PrintPreviewController.isFlagSet(131072)) {
                            indicator.show();
                            if (fragment != null) {
                                fragment.startCloudRendering();
                                PerformanceLog.begin("cloudRendering");
                            }
                        }
                        unlock = controller.showNext(activity);
                    } else {
                        // The direct-print cancel reports a cancel and finishes with result 2
                        // unless PrintJobState.skipCancelReport is set. That flag counts once and
                        // is then cleared, and the controller state is cancelled either way.
                        if (id == R.id.direct_print_cancel_button) {
                            if (!PrintJobState.skipCancelReport) {
                                PrintEventLogger.logPrintEvent(null, null, false, 2, controller.contentsRequest);
                                ScreenRouter.instance.finishWithResult(2, null);
                            }
                            PrintJobState.skipCancelReport = false;
                            controller.cancelCurrentState(activity);
                        } else if (id != R.id.status_cancel_button && id != R.id.status_stop_button && id != R.id.result_close_button) {
                            // The help button opens a fixed support page through a VIEW intent,
                            // and other ids do nothing. Every button in this branch frees the
                            // lock.
                            if (id == R.id.status_help_button && activity != null) {
                                Uri uri = Uri.parse("https://support.example/rd.cgi?FNC=SVR_STS&CHA=CPIS_PS&RES=time_out");
                                DialogUtils.startViewIntent(view, new Intent("android.intent.action.VIEW", uri), activity);
                            }
                        } else {
                            controller.cancelCurrentState(activity);
                        }
                        unlock = true;
                    }
                }
                // The lock stays taken only when showNext returns false. Every other button path
                // always releases it.
                mClickedFlg = !unlock;
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Only inflates, with attachToRoot false because the fragment manager attaches the view
        // itself; views are bound in onActivityCreated.
        return inflater.inflate(R.layout.fragment_print_preview, group, false);
    }

    @Override
    public final void onDestroyView() {
        // Releases images and drops view references so none outlive the view. Both animation grids
        // are emptied row by row, skipping null rows, and the preview container's children are
        // removed. Later UI calls then find mViews null.
        super.onDestroyView();
        StatusViewHolder views = this.mViews;
        if (views != null) {
            ViewUtil.releaseImage(views.errorIcon);
            views.errorIcon = null;
            ViewUtil.releaseImage(views.previewImage);
            views.previewImage = null;
            ViewUtil.releaseImage(views.cloudBeforeContainer);
            views.cloudBeforeContainer = null;
            ViewUtil.releaseImage(views.cloudBeforeImage);
            views.cloudBeforeImage = null;
            ViewUtil.releaseImage(views.placeholderImage);
            views.placeholderImage = null;
            ViewUtil.releaseImage(views.resultCloseButton);
            views.resultCloseButton = null;
            if (views.directPrintAnimationImages != null) {
                int row = 0;
                while (true) {
                    ImageView[][] images = views.directPrintAnimationImages;
                    if (row >= images.length) {
                        break;
                    }
                    ImageView[] rowImages = images[row];
                    if (rowImages != null) {
                        for (int column = 0; column < rowImages.length; column++) {
                            ViewUtil.releaseImage(rowImages[column]);
                            views.directPrintAnimationImages[row][column] = null;
                        }
                        views.directPrintAnimationImages[row] = null;
                    }
                    row++;
                }
                views.directPrintAnimationImages = null;
            }
            if (views.statusAnimationImages != null) {
                int row = 0;
                while (true) {
                    ImageView[][] images = views.statusAnimationImages;
                    if (row >= images.length) {
                        break;
                    }
                    ImageView[] rowImages = images[row];
                    if (rowImages != null) {
                        for (int column = 0; column < rowImages.length; column++) {
                            ViewUtil.releaseImage(rowImages[column]);
                            views.statusAnimationImages[row][column] = null;
                        }
                        views.statusAnimationImages[row] = null;
                    }
                    row++;
                }
                views.statusAnimationImages = null;
            }
            ViewGroup container = views.previewContainer;
            if (container != null) {
                container.removeAllViews();
                views.previewContainer = null;
            }
        }
        this.mViews = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // While the fragment is switching, the current state is not paused; otherwise it receives
        // onPause.
        if (!getSwitchFragmentFlag()) {
            PrintPreviewController controller = this.mJobController;
            if (controller != null) {
                JobEventListener presenter = controller.currentState;
                if (presenter != null) {
                    presenter.onPause();
                }
            }
        }
        // On API 29 and up, a pending network request becomes CONNECTING when the fragment pauses,
        // so onStop can later mark it STOP.
        if (Build.VERSION.SDK_INT >= 29 && mChangingSsidFlag == WifiChangeState.REQUEST) {
            mChangingSsidFlag = WifiChangeState.CONNECTING;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Any QR read success dialog is closed on return, and the current state receives onStart.
        dismissDialogFragment("QR_READ_RESULT_SUCCESS_TAG");
        PrintPreviewController controller = this.mJobController;
        if (controller != null) {
            JobEventListener presenter = controller.currentState;
            if (presenter != null) {
                presenter.onStart();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        CNMLACmnLog.outStaticInfo(2, getClass(), "onStart", "mChangingSsidFlag is " + mChangingSsidFlag);
        // A switch that was stopped while the fragment was away is ended on return: the requested
        // network is dropped and DeviceStore receives ERROR. The flag stays STOP.
        if (Build.VERSION.SDK_INT >= 29 && mChangingSsidFlag == WifiChangeState.STOP) {
            WifiNetworkHelper.disableWifiNetwork(MyApplication.getAppContext());
            DeviceStore.getInstance().onSetupResult(UpdateStatus.ERROR);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        CNMLACmnLog.outStaticInfo(2, getClass(), "onStop", "mChangingSsidFlag is " + mChangingSsidFlag);
        if (Build.VERSION.SDK_INT >= 29) {
            WifiChangeState changeState = mChangingSsidFlag;
            // Leaving the screen during REQUEST or CONNECTING stops the switch, and onStart
            // completes it.
            if (changeState == WifiChangeState.REQUEST || changeState == WifiChangeState.CONNECTING) {
                mChangingSsidFlag = WifiChangeState.STOP;
            }
        }
    }

    public final boolean startPreviewGeneration() {
        // Starts or resumes rendering, and returns true only when a suspended source resumed.
        keepServiceAlive(1);
        PrintRenderManager manager = PrintRenderManager.getInstance();
        PreviewSource source = manager.previewSource;
        boolean resumed = false;
        if (source != null) {
            // All state changes happen under the source's monitor, the same lock
            // createPreviewSource uses.
            synchronized (source) {
                manager.previewSource.setListener(manager);
                System.gc();
                // A suspended source first forgets its page results. A CloudRenderer sets the
                // state of each page entry to 0 while holding the page store's lock, and a
                // PdfRenderSession clears its pages.
                if (manager.previewSource.isSuspended()) {
                    PreviewSource currentSource = manager.previewSource;
                    if (currentSource instanceof CloudRenderer) {
                        PageStore tracker = ((CloudRenderer) currentSource).pageStore;
                        if (tracker != null) {
                            synchronized (tracker) {
                                Iterator<PageStore.PageEntry> iterator = tracker.pages.iterator();
                                while (iterator.hasNext()) {
                                    iterator.next().state = 0;
                                }
                            }
                        }
                    } else if (currentSource instanceof PdfRenderSession) {
                        ((PdfRenderSession) currentSource).clearPages();
                    }
                    // The document's pages are rebuilt from the source's page paths before resume.
                    manager.resetDocument();
                    resumed = manager.previewSource.resume();
                    // If the resume fails, the source is reset and then started from scratch
                    // below; a source that was not suspended simply starts.
                    if (!resumed) {
                        manager.previewSource.reset();
                    }
                }
                if (!resumed) {
                    manager.previewSource.start();
                }
            }
        }
        return resumed;
    }

    @Override
    public final void printImageRequestFinishNotify(@NonNull CNMLPrinter printer, @Nullable SparseArray<Object> array,
            @Nullable CNMLImage image, int result) {
        // Ignores answers without info, or for any page other than mRequestedPage. Result 2, or
        // result 0 with no image, shows panel 2. Any other non-zero result changes nothing, and
        // result 0 with an image updates the thumbnail.
        CNMLACmnLog.outObjectMethod(3, this, "printImageRequestFinishNotify");
        if (array != null) {
            PrintImageInfo page = mRequestedPage;
            if (page != null && array.equals(page.imageInfo)) {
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

    public final void updatePartsState(Bitmap bitmap, boolean loading) {
        // Central refresh after a new thumbnail. It stores the bitmap, then updates the image,
        // page text, preview button, panel and enabled states, and may advance the controller.
        // loading true disables settings and printing.
        CNMLACmnLog.outObjectMethod(3, this, "updatePartsState");
        StatusViewHolder views = this.mViews;
        if (views != null) {
            PrintJobState state = this.mState;
            if (state != null) {
                this.mPreviewBitmap = bitmap;
                // When refreshPreviewThumbnail could not place the bitmap, a fresh LayoutListener
                // for the preview image replaces any earlier one.
                if (views.previewImage != null && bitmap != null && !refreshPreviewThumbnail(bitmap)) {
                    CNMLACmnLog.outObjectMethod(3, this, "settingGlobalLayoutListener");
                    StatusViewHolder currentViews = this.mViews;
                    if (currentViews != null) {
                        ImageView previewImage = currentViews.previewImage;
                        if (previewImage != null && previewImage.getViewTreeObserver() != null) {
                            LayoutListener listener = this.mLayoutListener;
                            if (listener != null) {
                                previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                            }
                            this.mLayoutListener = new LayoutListener(this, previewImage);
                            previewImage.getViewTreeObserver().addOnGlobalLayoutListener(this.mLayoutListener);
                        }
                    }
                }
                Context context = MyApplication.getAppContext();
                boolean disabled = false;
                String pageText;
                // Page text appears only while rendering is unfinished and either the file is not
                // a document or rendering is active; otherwise it is empty. The count is the
                // state's page count while rendering, the total jobs over all entries for several
                // images, and 0 otherwise. Example: entries with 1 and 3 jobs and nextId 2 format
                // as page 2 of 4.
                if (context != null && !PrintRenderManager.getInstance().isComplete()
                        && (!state.isDocument() || PrintRenderManager.getInstance().isActive())) {
                    int currentPage = ReaderHelper.nextId;
                    int pageCount;
                    if (PrintRenderManager.getInstance().isActive()) {
                        pageCount = state.getPageCount();
                    } else if (PrintJobState.isMultiImage()) {
                        ArrayList files = (ArrayList) CloudAccessHelper.getTempDocumentStore().entries;
                        if (files != null && files.size() > 0) {
                            pageCount = 0;
                            for (PrintJobQueue printFile : (ArrayList<PrintJobQueue>) files) {
                                if (printFile != null) {
                                    pageCount += printFile.getJobCount();
                                }
                            }
                        } else {
                            pageCount = 0;
                        }
                    } else {
                        pageCount = 0;
                    }
                    pageText = String.format(MyApplication.getAppContext().getString(R.string.zoom_preview_fragment_page), Integer.valueOf(currentPage),
                            Integer.valueOf(pageCount));
                } else {
                    pageText = "";
                }
                TextView pageCountText = this.mViews.pageCountText;
                if (pageCountText != null) {
                    pageCountText.setText(pageText);
                }
                try {
                    // The page text view is made visible even when its text is empty.
                    this.mViews.pageCountText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    CNMLACmnLog.out(e);
                }
                // Only documents update the preview button.
                if (state.isDocument()) {
                    updatePreviewButton(loading);
                }
                CNMLPrintSetting setting = SettingsApplier.currentSetting;
                int panelType;
                if (setting != null && "UserSettingPaperSize".equals(setting.getValue("PageSize"))) {
                    panelType = 7;
                } else {
                    panelType = 0;
                }
                // Panel: 7 for a user-defined paper size; 3 for a document whose rendering has not
                // started or is finished; otherwise 0, or 5 and 6 for unsupported files and
                // images.
                if (panelType == 7) {
                    updatePreviewPanel(panelType);
                } else if (state.isDocument() && (!PrintRenderManager.getInstance().isActive() || PrintRenderManager.getInstance().isComplete())) {
                    updatePreviewPanel(3);
                } else {
                    if (state.isUnsupportedFile) {
                        panelType = 5;
                    } else if (state.isUnsupportedImage) {
                        panelType = 6;
                    }
                    updatePreviewPanel(panelType);
                }
                setSettingsEnabled(!loading);
                // The controller advances when its state is 102, or 101 without cloud rendering.
                PrintPreviewController controller = this.mJobController;
                if (controller != null && (!RenderingIndicator.isCloudRendering && controller.currentStateId() == 101
                        || this.mJobController.currentStateId() == 102)) {
                    this.mJobController.showNext(getActivity());
                }
                // Printing needs a device and no loading. A cloud-converted document under the
                // Cloud method stays disabled unless PDF direct print is on.
                boolean enabled = CNMLDeviceManager.getDefaultDevice() != null && !loading;
                PrintJobState currentState = PrintJobState.instance;
                setPrintButtonEnabled(!currentState.isCloudConverted || !"Cloud".equals(currentState.getPreviewMethod())
                        || CommonUtil.isPdfDirectPrintEnabled() ? enabled : disabled);
            }
        }
    }

    public final void updatePreviewPanel(int panelType) {
        // Panel 0 shows only the preview, 1 only the message, 2 the error panel, 3 the cloud
        // panel, 4 to 6 the error panel with an icon for the type, and 7 the user paper panel; any
        // other value hides all five. VISIBLE is 0 and INVISIBLE is 4, and the message panel is
        // hidden except for panel 1.
        CNMLACmnLog.outObjectMethod(3, this, "updatePreviewPanel");
        CNMLACmnLog.outObjectInfo(2, this, "updatePreviewPanel", "previewPanelType=" + panelType);
        int defaultResult = 1;
        int previewVisibility = 0;
        int messageVisibility = 4;
        int errorVisibility;
        int cloudVisibility;
        int paperVisibility;
        switch (panelType) {
            case 0:
                errorVisibility = 4;
                cloudVisibility = 4;
                paperVisibility = 4;
                break;
            case 1:
                errorVisibility = 4;
                cloudVisibility = 4;
                paperVisibility = 4;
                messageVisibility = 0;
                previewVisibility = 4;
                break;
            case 2:
                {
                    PrintRenderManager manager = PrintRenderManager.getInstance();
                    PreviewSource source = manager.previewSource;
                    // Panel 2 also ends rendering when the source is completed or the manager is
                    // active. The failure is reported through onErrorDetail as page 1, with result
                    // 202 for source kind 1 and 1 otherwise, and the manager is released.
                    if ((source != null ? !source.isCompleted() : true) && !manager.isActive()) {
                        errorVisibility = 0;
                        cloudVisibility = 4;
                        previewVisibility = 4;
                        paperVisibility = 4;
                        break;
                    }
                    onErrorDetail(SourceKindResolver.sourceKind(manager.previewSource), 1,
                            SourceKindResolver.sourceKind(manager.previewSource) == 1 ? 202 : defaultResult, null, false);
                    manager.release();
                    errorVisibility = 0;
                    cloudVisibility = 4;
                    previewVisibility = 4;
                    paperVisibility = 4;
                    break;
                }
            case 3:
                cloudVisibility = 0;
                errorVisibility = 4;
                previewVisibility = 4;
                paperVisibility = 4;
                break;
            case 4:
            case 5:
            case 6:
                {
                    // Panels 4 to 6 also enable settings and disable printing; 5 and 6 have their
                    // own icons, and 4 uses the remaining one.
                    int iconId = panelType == 5 ? R.drawable.ic_print_preview_fragment_update_preview_panel_182 : panelType == 6 ? R.drawable.ic_print_preview_fragment_update_preview_panel_180 : R.drawable.ic_print_preview_fragment_update_preview_panel;
                    StatusViewHolder views = this.mViews;
                    if (views != null) {
                        ViewUtil.setImageResource(views.errorIcon, iconId);
                    }
                    setSettingsEnabled(true);
                    setPrintButtonEnabled(false);
                    errorVisibility = 0;
                    cloudVisibility = 4;
                    previewVisibility = 4;
                    paperVisibility = 4;
                    break;
                }
            case 7:
                paperVisibility = 0;
                errorVisibility = 4;
                cloudVisibility = 4;
                previewVisibility = 4;
                break;
            default:
                errorVisibility = 4;
                cloudVisibility = 4;
                previewVisibility = 4;
                paperVisibility = 4;
                break;
        }
        // A missing view throws here and is logged, leaving the later panels unchanged.
        try {
            this.mViews.previewContainer.setVisibility(previewVisibility);
            this.mViews.messagePanel.setVisibility(messageVisibility);
            this.mViews.errorPanel.setVisibility(errorVisibility);
            this.mViews.cloudPanel.setVisibility(cloudVisibility);
            this.mViews.userPaperPanel.setVisibility(paperVisibility);
        } catch (Exception e) {
            CNMLACmnLog.out(e);
        }
    }

    /**
     * Closing the size notice frees the lock and allows the notice to be shown again.
     */
    public final class SizeOverDialogListener extends BaseDialogListener implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(String tag, AlertDialog dialog) {}

        @Override
        public final void onDismissed(int which, String tag) {
            PrintPreviewFragment fragment = PrintPreviewFragment.this;
            PrintPreviewFragment.unlockClickAfterSizeOverDialog(fragment);
            fragment.mSizeOverDialogShown = false;
        }
    }

    public final class UnsupportedPdfDialogListener extends BaseDialogListener implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(String tag, AlertDialog dialog) {}

        @Override
        public final void onDismissed(int which, String tag) {
            // Acts only for its own tag. which 1 or 2 takes the lock and goes back through
            // handleBack; any other value frees the lock.
            if (tag == null) {
                return;
            }
            if (tag.equals("PRINT_PREVIEW_ALERT_UNSUPPORTED_PDF")) {
                PrintPreviewFragment fragment = PrintPreviewFragment.this;
                if (which != 1 && which != 2) {
                    PrintPreviewFragment.unlockClickAfterUnsupportedPdf(fragment);
                } else {
                    PrintPreviewFragment.lockClickForUnsupportedPdf(fragment);
                    fragment.handleBack();
                }
            }
        }
    }

    public final class ClearImageDialogListener extends BaseDialogListener implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(String tag, AlertDialog dialog) {}

        @Override
        public final void onDismissed(int which, String tag) {
            // which 1 clears the preview and leaves through backClear; any other answer frees the
            // lock held since the back press.
            if (tag == null) {
                return;
            }
            if (tag.equals("PRINT_PREVIEW_CONFIRM_CLEAR_IMAGE_TAG")) {
                PrintPreviewFragment fragment = PrintPreviewFragment.this;
                if (which == 1) {
                    fragment.backClear();
                } else {
                    PrintPreviewFragment.unlockClickAfterClearDialog(fragment);
                }
            }
        }
    }

    public final class ProgressCallback extends BaseDialogListener implements ProgressDialogFragment.ProgressListener {
        @Override
        public final void onDialogShown(String tag, AlertDialog dialog) {
            CNMLACmnLog.outObjectMethod(2, this, "onDialogShown");
            DeviceStore reconnector = DeviceStore.getInstance();
            String name = DeviceStore.class.getName();
            StringBuilder builder = new StringBuilder("\u901a\u77e5\u5148 = ");
            PrintPreviewFragment fragment = PrintPreviewFragment.this;
            boolean requested = true;
            CNMLACmnLog.outStaticInfo(2, name, "executeReconnect", builder.append(fragment != null).toString());
            reconnector.callback = fragment;
            String currentSsid = WifiUtil.isWifiConnected() ? WifiUtil.getConnectedSsid() : null;
            int sdkInt = Build.VERSION.SDK_INT;
            String targetSsid;
            if (sdkInt >= 29) {
                DeviceStore.SavedNetwork network = reconnector.changedNetwork;
                if (network != null) {
                    DeviceStore.Suggestion suggestion = network.suggestion;
                    if (suggestion != null) {
                        targetSsid = suggestion.ssid;
                    } else {
                        targetSsid = null;
                    }
                } else {
                    targetSsid = null;
                }
            } else {
                targetSsid = DeviceStore.ssidOf(reconnector.changedNetwork);
            }
            // Any earlier pending switch is cancelled before the new attempt.
            reconnector.cancelPending();
            if (sdkInt >= 29) {
                if (!WifiUtil.isWifiConnected()) {
                    WifiNetworkHelper.disableWifiNetwork(MyApplication.getAppContext());
                    fragment.startActivityForResult(new Intent("android.settings.panel.action.WIFI"), 900);
                    fragment.mChangingSsidFlag = WifiChangeState.OPEN_PANEL;
                    return;
                }
                DeviceStore.SavedNetwork network = reconnector.changedNetwork;
                DeviceStore.Suggestion suggestion;
                if (network != null) {
                    suggestion = network.suggestion;
                } else {
                    suggestion = null;
                }
                String ssid;
                // An empty or missing SSID means no request is made: the callback is cleared and
                // the method falls through to startPrintJob.
                if (suggestion != null && !CNMLJCmnUtil.isEmpty(ssid = suggestion.ssid)) {
                    WifiNetworkHelper.connect(MyApplication.getAppContext(), ssid, suggestion.passphrase, reconnector);
                } else {
                    requested = false;
                }
                if (requested) {
                    fragment.mChangingSsidFlag = WifiChangeState.REQUEST;
                } else {
                    reconnector.callback = null;
                }
                if (requested) {
                    return;
                }
            } else {
                WifiConfiguration configuration = DeviceStore.findConfiguration(reconnector.changedNetwork);
                // Without a saved configuration before API 29, the callback is cleared and the
                // print starts at once.
                if (configuration == null) {
                    reconnector.callback = null;
                    fragment.startPrintJob();
                    return;
                }
                CNMLACmnLog.outStaticInfo(2, DeviceStore.class.getName(), "executeReconnect",
                        "\u63a5\u7d9a\u5148\u306e\u5909\u66f4 - " + currentSsid + " \u2192 " + targetSsid);
                if (WifiUtil.getInstance().connect(MyApplication.getAppContext(), configuration, false, reconnector, 20000L)) {
                    return;
                }
                reconnector.callback = null;
            }
            fragment.startPrintJob();
        }

        @Override
        public final void onDialogDismissed(int which, String tag) {}

        @Override
        public final void onDialogCancelled(String tag) {
            // Cancelling the network change restores the previous Wi-Fi state, resets the
            // controller flags and prints anyway; other tags only clear progressDialog.
            CNMLACmnLog.outObjectMethod(2, this, "onDialogCancelled");
            PrintPreviewFragment fragment = PrintPreviewFragment.this;
            fragment.progressDialog = null;
            if (tag.equals("PRINT_PREVIEW_NETWORK_CHANGING")) {
                WifiUtil.restore(MyApplication.getAppContext());
                if (fragment.mJobController != null) {
                    PrintPreviewController.resetFlags();
                }
                fragment.startPrintJob();
            }
        }
    }

    public final class AutoWifiFailedDialogListener extends BaseDialogListener implements ConfirmDialog.ResultListener {
        @Override
        public final void onShown(String tag, AlertDialog dialog) {}

        @Override
        public final void onDismissed(int which, String tag) {
            PerformanceLog.end("printPrinting");
            WifiUtil.restore(MyApplication.getAppContext());
            PrintPreviewFragment fragment = PrintPreviewFragment.this;
            if (fragment.mJobController != null) {
                PrintPreviewController.resetFlags();
            }
            fragment.startPrintJob();
        }
    }

    /**
     * Listeners that ignore both events, for dialogs whose answer needs no handling.
     */
    public static class NoOpDialogListener extends BaseDialogListener implements ConfirmDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {}

        @Override
        public void onDismissed(int which, String tag) {}
    }

    public static class NoOpBaseDialogListener extends BaseDialogListener implements ConfigDialog.ResultListener {
        @Override
        public void onShown(String tag, AlertDialog dialog) {}

        @Override
        public void onDismissed(int which, String tag) {}
    }
}
