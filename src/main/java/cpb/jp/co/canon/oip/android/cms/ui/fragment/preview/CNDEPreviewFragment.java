/*
 * Drives the document preview screen, using item lists shared through AppContextHolder with the
 * screens around it. onActivityCreated picks the back screen, wires the buttons and checks whether
 * a local PDF needs a password before calling setupAdapter. setupAdapter builds the pager and
 * chooses between a file type icon and preview pages. mClickedFlg works as a busy lock: it is set
 * while the screen or a dialog is working, and onClick and onBackKey ignore input until it is
 * released. The Start button creates a FileChooserFragment and a PrintJobTask, with this fragment
 * as the listener; the pause, resume and destroy callbacks manage that job's timer, the screen-on
 * flag, the image creators and the shared state.
 */
package cpb.jp.co.canon.oip.android.cms.ui.fragment.preview;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.preview.PreviewPagerAdapter;

import pdf.PdfDocumentUtils;

import app.blocking.BlockKeyManager;

import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDEAlertDialog;
import cpb.jp.co.canon.oip.android.cms.ui.dialog.CNDECustomDialog;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.base.CNDEBaseFragment;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageView;
import cpb.jp.co.canon.oip.android.cms.ui.widget.CNDEWidgetScaleImageViewPager;

import util.ViewUtil;

import app.imageloader.PreviewImageLoader;

import j8.AppContextHolder;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import jp.co.fenrovex.android.cnml.common.CNMLJCmnUtil;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.android.cnml.image.creator.CNMLPreviewImageCreator;
import jp.co.fenrovex.android.cnml.image.creator.CNMLThumbnailImageCreator;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import dialoglistener.BaseDialogListener;

import l7.ScreenRouter;

import s7.BackgroundTimerTask;
import s7.FileChooserFragment;
import s7.PrintJobTask;

import u6.ServiceLocator;

import u7.ImageLoadCallback;
import u7.PageChangeListener;

import analytics.Analytics;

import analytics.AnalyticsLogger;

import arc.network.ActionRequest;
import app.document.PrintableFile;
import app.document.RemoteRoot;
import app.document.StorageRoot;
import app.document.FileEntry;

import request.RequestRecord;

/**
 * This class is the implementation of the Preview screen.
 * <ul>
 * <li>Displays previews or file type icons.</li>
 * <li>Sets PDF passwords.</li>
 * </ul>
 */
public class CNDEPreviewFragment extends CNDEBaseFragment implements View.OnClickListener,
        FileChooserFragment.FileChooserListener {
    public static final int DEFAULT_CODE = 0;

    /** Manager handling screen transitions. */
    public ScreenRouter controller;

    /** Layout for the preview */
    public FrameLayout previewFrame;
    /** View showing the full image in preview mode */
    public ImageView previewImage;
    /** Pager of zoomable preview pages */
    public CNDEWidgetScaleImageViewPager pager;
    /** Layout for displaying file type icons */
    public FrameLayout iconFrame;
    /** View showing file type icons */
    public ImageView iconImage;
    /** Clickable layout around the file type icon */
    public LinearLayout iconLayout;
    /** Adapter for the preview pages */
    public PreviewPagerAdapter adapter;

    /** Text showing the file size */
    public TextView fileSizeText;
    /** Text showing the file size in icon mode */
    public TextView iconFileSizeText;
    /** Text showing the page position */
    public TextView filePositionText;
    /** Text showing the page position in icon mode */
    public TextView iconFilePositionText;
    /** Toolbar */
    public Toolbar toolbar;
    /** Start button */
    public TextView nextTextButton;
    /** Flag indicating whether the screen is paused */
    public boolean paused = false;
    /** Loader of the preview images */
    public PreviewImageLoader imageLoader;
    /** Map of file IDs and icon resource IDs */
    public Map<String, Integer> iconIds;
    /** Index of the current page */
    public int currentIndex = 0;

    /** Display mode flag (true: preview images, false: file type icon) */
    public boolean useIconMode = true;

    /** Flag indicating whether the adapter has been set up */
    public boolean adapterReady = false;

    /** previous page button */
    public ImageView prevButton;
    /** next page button */
    public ImageView nextButton;

    /** Manager of print processing */
    public FileChooserFragment printJob = null;

    /**
     * Returns the type the router currently records as its current screen, not a fixed value, so
     * the answer changes with the router's state.
     */
    @Override
    public ScreenRouter.ScreenType getFragmentType() {
        CNMLACmnLog.outStaticMethod(3, CNDEPreviewFragment.class.getName(),
                "getFragmentType");
        return ScreenRouter.instance.currentScreen;
    }

    /**
     * Runs the setup in a fixed order: pick the back screen, bail out when there is nothing to
     * show, find the views, restore or reset the icon map, then either show the PDF password
     * dialog or call setupAdapter. Every path that reaches setupAdapter or the password dialog
     * leaves the busy flag set until that step releases it.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CNMLACmnLog.outStaticMethod(3, CNDEPreviewFragment.class.getName(),
                "onActivityCreated");
        BlockKeyManager.removeAllBlockKeys();

        this.controller = ScreenRouter.instance;
        // REMOTE_UI is never stored as the last screen, so coming back from it reuses the screen
        // stored earlier. For example, if the previous screen is REMOTE_UI and ViewUtil.lastScreen
        // holds SCN004_WEBDAV, backScreen becomes SCN004_WEBDAV.
        ScreenRouter.ScreenType backScreen = controller.previousScreen;
        if (backScreen != ScreenRouter.ScreenType.REMOTE_UI) {
            ViewUtil.lastScreen = backScreen;
        }
        backScreen = ViewUtil.lastScreen;
        // With no preview items and no external request there is nothing to show, so the screen
        // leaves at once, before any view lookup; the code below assumes items or an external
        // request exist.
        if (CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)
                && !AppContextHolder.isExternalRequest) {
            this.controller.transitionTo(backScreen);
            return;
        }

        // Views are looked up through the activity, and any of them may be null; later code checks
        // each one before use.
        this.toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        this.previewFrame = (FrameLayout) getActivity().findViewById(R.id.scn007_frm_preview);
        this.previewImage = (ImageView) getActivity().findViewById(R.id.scn007_img_preview);
        this.pager = (CNDEWidgetScaleImageViewPager) getActivity().findViewById(R.id.scn007_pager_aspect);
        this.iconFrame = (FrameLayout) getActivity().findViewById(R.id.scn007_frm_icon);
        this.iconLayout = (LinearLayout) getActivity().findViewById(R.id.scn007_linear_icon);
        this.iconImage = (ImageView) getActivity().findViewById(R.id.scn007_img_icon);
        this.fileSizeText = (TextView) getActivity().findViewById(R.id.scn007_text_file_size);
        this.iconFileSizeText = (TextView) getActivity().findViewById(R.id.scn007_text_iconfile_size);
        this.filePositionText = (TextView) getActivity().findViewById(R.id.scn007_text_file_position);
        this.iconFilePositionText = (TextView) getActivity().findViewById(R.id.scn007_text_iconfile_position);
        ProgressBar indicator = (ProgressBar) getActivity().findViewById(R.id.scn007_progress_wait);
        this.nextTextButton = (TextView) getActivity().findViewById(R.id.scn007_text_nextButton);

        this.prevButton = (ImageView) getActivity().findViewById(R.id.scn007_img_prev);
        this.nextButton = (ImageView) getActivity().findViewById(R.id.scn007_img_next);

        ViewUtil.setImageResource(this.prevButton, R.drawable.d_common_back);
        ViewUtil.setImageResource(this.nextButton, R.drawable.d_common_forward);

        // All four clickable views share onClick, which tells them apart by view id; the icon
        // layout falls into its last branch, which only releases the busy flag.
        if (this.nextTextButton != null) {
            this.nextTextButton.setOnClickListener(this);
        }
        if (this.prevButton != null) {
            this.prevButton.setOnClickListener(this);
        }
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this);
        }
        if (this.iconLayout != null) {
            this.iconLayout.setOnClickListener(this);
        }

        // 画面遷移に応じてアイコンのIDリストを復元
        if (backScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW) {
            // Coming back from the main preview reuses the shared icon map, so files already
            // marked to show as icons stay that way.
            this.iconIds = AppContextHolder.iconIdMap;
        } else if (backScreen == ScreenRouter.ScreenType.SET_CAPTURE_REVISE_SETTING) {
            // In this case iconIds stays null and the back target is forced to the top screen; the
            // later steps check iconIds for null and record no icon entries.
            AppContextHolder.backScreen = ScreenRouter.ScreenType.TOP001_TOP;
        } else {
            // Any other previous screen starts a fresh icon map, forgets the stored PDF password
            // and remembers where the back key should lead.
            this.iconIds = new HashMap<String, Integer>();
            AppContextHolder.pdfPassword = null;

            // back transition information
            AppContextHolder.backScreen = backScreen;
        }

        if (backScreen == ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP
                || backScreen == ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP
                || backScreen == ScreenRouter.ScreenType.SCN004_WEBDAV) {
            // The default device is remembered for these three back screens only; onBackKey
            // compares it with the default device at that time.
            AppContextHolder.sourceDevice = CNMLDeviceManager.getDefaultDevice();
        }

        // After returning from the main preview, the stored password is applied to the current
        // item again and the icon map is emptied, so that the PDF is previewed rather than shown
        // as an icon. Before the adapter exists, getCurrentItem reads the capture item or
        // previewItems at currentIndex.
        if (backScreen == ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW
                && AppContextHolder.pdfPassword != null) {
            FileEntry<?> pv = getCurrentItem();
            if (pv instanceof PrintableFile) {
                ((PrintableFile) pv).setPdfPassword(AppContextHolder.pdfPassword);

                if (this.iconIds != null) {
                    this.iconIds.clear();
                }
            }
        }

        // Player mode: show the start button only for one file or for up to 20 files that can be printed together
        if (AppContextHolder.playerMode != null) {
            // The Start button stays GONE unless player mode is enabled and the list qualifies.
            // The list is the capture item alone when there is one, otherwise the preview items.
            // For example, 1 item makes it visible, 21 items keep it gone, and 5 printable items
            // with one of type 105 keep it gone.
            int visibility = View.GONE;
            ArrayList<FileEntry<?>> list;
            if (AppContextHolder.captureItem == null) {
                if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)) {
                    list = (ArrayList<FileEntry<?>>) AppContextHolder.previewItems;
                } else {
                    list = null;
                }
            } else {
                list = new ArrayList<FileEntry<?>>();
                list.add((FileEntry<?>) AppContextHolder.captureItem);
            }

            if (AppContextHolder.playerMode.enabled && list != null) {
                if (list.size() == 1) {
                    visibility = View.VISIBLE;
                } else if (list.size() <= 20) {
                    // The batch check is delegated to ViewUtil; the type 105 scan below only ever
                    // narrows its result.
                    boolean canCreatePrintJob = ViewUtil.canCreatePrintJob(list);

                    // If one of the selected files is a TIFF file, the files cannot be printed together
                    if (canCreatePrintJob) {
                        for (FileEntry<?> item : list) {
                            if (item.getFileType() == 105) {
                                canCreatePrintJob = false;
                                break;
                            }
                        }

                        if (canCreatePrintJob) {
                            visibility = View.VISIBLE;
                        }
                    }
                }
            }

            if (this.nextTextButton != null) {
                this.nextTextButton.setVisibility(visibility);
            }
        }

        // Get the first item in the list
        if (getCurrentItem() != null) {
            // The toolbar title is set from the first item here, before the adapter exists;
            // updatePageInfo overwrites it later.
            if (this.toolbar != null) {
                this.toolbar.setTitle(getCurrentItem().getDisplayName());
            }
        }

        // From here the busy flag blocks clicks and back presses, and the Start and page buttons
        // are disabled until setupAdapter or a dialog releases them.
        this.mClickedFlg = true;
        setNextButtonEnabled(false);
        updatePageButtons(false);

        // The PDF check runs only for a local PrintableFile of type 201 whose file exists; other
        // items go straight to setupAdapter.
        FileEntry<?> item = getCurrentItem();
        // 201: PDF
        if (item != null && item.getFileType() == 201
                && item instanceof PrintableFile) {
            PrintableFile fileInfo = (PrintableFile) item;
            if (new File(fileInfo.getCanonicalPath()).exists()) {
                String passWord = fileInfo.properties.get("PdfPassword");
                String key = fileInfo.properties.get("Id");

                // A file whose Id is already in the icon map was decided earlier to show as an
                // icon, so its open status is not checked again.
                boolean isContain = false;
                if (this.iconIds != null && key != null) {
                    isContain = this.iconIds.containsKey(key);
                }

                // Without a stored password the file is probed with no password. Status 2 opens
                // the password dialog and returns without building the adapter; the dialog
                // listener builds it later. The flag takes the dialog result, so it is released at
                // once if a dialog with that tag is already open.
                if (!isContain && CNMLJCmnUtil.isEmpty(passWord)) {
                    int ret = PdfDocumentUtils.checkOpenStatus(fileInfo.getCanonicalPath(), null);
                    if (ret == 2) {
                        // The PDF needs a password
                        this.mClickedFlg = showPdfPasswordDialog();
                        return;
                    }
                    // Any status other than 1 and 5 gets the normal adapter at once; statuses 1
                    // and 5 fall through to mark the whole list with the PDF icon and then reach
                    // setupAdapter at the end.
                    if (ret != 1 && ret != 5) {
                        setupAdapter();
                        return;
                    }

                    // Show the PDF icon for the files of the list
                    if (this.iconIds != null) {
                        List<FileEntry<?>> docList = AppContextHolder.previewItems;
                        if (!CNMLJCmnUtil.isEmpty(docList)) {
                            for (FileEntry<?> doc : docList) {
                                if (doc instanceof PrintableFile) {
                                    String docKey = ((PrintableFile) doc).properties
                                            .get("Id");
                                    // Each PrintableFile is keyed by its Id property, which may be
                                    // null, and the shared map is updated so that a later return
                                    // from the main preview keeps these icons.
                                    this.iconIds.put(docKey,
                                            R.drawable.ic_common_thumbnail_pdf);
                                }
                            }
                            AppContextHolder.iconIdMap = this.iconIds;
                        }
                    }
                }
            } else {
                // A missing file changes anything here only when useIconMode is false, which
                // happens only after setupAdapter has run on this instance and found a type icon;
                // the icon then stops reacting to clicks.
                if (!useIconMode) {
                    updateIconClickable(fileInfo);
                    this.mClickedFlg = false;
                }
            }
        }

        // This is the common end of setup for every path that did not return early.
        setupAdapter();
    }

    /**
     * Always returns true, so the key is always consumed. While busy it does nothing; otherwise it
     * sets the flag first so a second press cannot start another transition.
     */
    @Override
    public boolean onBackKey() {
        if (this.mClickedFlg) {
            return true;
        }
        this.mClickedFlg = true;

        // Return to the top screen if the default device was changed after the scan
        CNMLDevice device = AppContextHolder.sourceDevice;
        // sourceDevice is only set when the preview was reached from a scan or WebDAV screen. If
        // the default device changed since then, the app goes to the top screen instead of the
        // stored back screen.
        if (device != null && !device.equals(CNMLDeviceManager.getDefaultDevice())) {
            ScreenRouter.instance.transitionToWithArgs(ScreenRouter.ScreenType.TOP001_TOP, null, null);
        } else {
            ScreenRouter.instance.transitionTo(AppContextHolder.backScreen);
        }
        return true;
    }

    /**
     * jobState starts at 1, so the success path (0) and the analytics it triggers are reached only
     * when a print task actually started. The busy flag guards against a double tap, and each
     * branch releases it.
     */
    @Override
    public void onClick(View view) {
        CNMLACmnLog.outObjectMethod(3, this, "onClick");
        int jobState = 1;
        if (view != null) {
            if (!this.mClickedFlg) {
                this.mClickedFlg = true;
                FileEntry<?> item = getCurrentItem();
                // Without a current item only an external request may continue.
                if (item == null && !AppContextHolder.isExternalRequest) {
                    this.mClickedFlg = false;
                    return;
                }
                // The device model is read at click time for the DocToPrint analytics event sent
                // after a successful start.
                String currentModel = "";
                CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
                if (device != null && device.getModelName() != null) {
                    currentModel = device.getModelName();
                }

                if (view.getId() == R.id.scn007_text_nextButton) {
                    // A new chooser is made for each Start tap and kept in printJob, so that
                    // onPause, onResume and onDestroy can reach its task and background timer.
                    // This fragment receives its onJobFinished callback.
                    this.printJob = new FileChooserFragment();
                    this.printJob.listener = this;

                    ArrayList<FileEntry<?>> targetList = new ArrayList<FileEntry<?>>();
                    // The whole preview list is printed only when there is no capture item and
                    // ViewUtil allows a batch; otherwise only the current item is printed. For
                    // example, three printable files print together, while a capture item prints
                    // alone.
                    if (AppContextHolder.captureItem == null && ViewUtil.canCreatePrintJob(AppContextHolder.previewItems)) {
                        targetList.addAll(AppContextHolder.previewItems);
                    } else {
                        targetList.add(item);
                    }

                    FileChooserFragment job = this.printJob;
                    RemoteRoot fileManager = RemoteRoot.getInstance();
                    FragmentManager fragmentManager = ScreenRouter.instance.getFragmentManager();
                    // If RemoteRoot or the fragment manager is missing, nothing starts, jobState
                    // stays 1 and only the busy flag is released.
                    if (fileManager != null && fragmentManager != null) {
                        job.fragmentManager = fragmentManager;

                        boolean canStart;
                        // External requests skip the per-file checks below.
                        if (AppContextHolder.isExternalRequest) {
                            canStart = true;
                        } else {
                            // Every file needs a URI and a path, and a local file has to exist
                            canStart = false;
                            // Each target needs a URI and a non-empty path; only "file" URIs are
                            // also checked for an existing file, so a content URI with any
                            // non-empty path passes. An empty list, or any exception thrown during
                            // the loop, leaves canStart false.
                            if (!CNMLJCmnUtil.isEmpty(targetList)) {
                                try {
                                    canStart = true;
                                    for (FileEntry<?> target : targetList) {
                                        URI uri = target.getUri();
                                        String path = target.getCanonicalPath();
                                        if (uri == null || CNMLJCmnUtil.isEmpty(path)
                                                || ("file".equals(uri.getScheme()) && !new File(path).exists())) {
                                            canStart = false;
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    canStart = false;
                                }
                            }
                        }

                        if (canStart) {
                            // The job and the task point at each other before start. A non-zero
                            // start result unlinks the task so onPause does not treat a failed
                            // start as running.
                            PrintJobTask task = new PrintJobTask();
                            job.task = task;
                            task.owner = job;
                            jobState = task.start(targetList, fileManager, fragmentManager);
                            if (jobState != 0) {
                                job.task = null;
                            }
                        } else {
                            // On failure the error alert is shown, the job is cleared and the
                            // listener is told result 6. The listener is this fragment, so
                            // onJobFinished then empties the provider's action map when the
                            // provider is an ActionRequest.
                            jobState = 6;
                            if (job.fragmentManager != null) {
                                CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(null,
                                        R.string.ms_FailedToFileAccess, R.string.gl_Ok, 0, true);
                                FragmentTransaction transaction = job.fragmentManager.beginTransaction();
                                transaction.add(dialog, "DOCUMENT_SERVICE_ERROR_ALERT_TAG");
                                transaction.commitAllowingStateLoss();
                            }
                            job.clear();
                            FileChooserFragment.FileChooserListener listener = job.listener;
                            if (listener != null) {
                                listener.onJobFinished(job, 6);
                            }
                        }
                    }

                    // Analytics run only after a successful start. Event 75 is always logged;
                    // event 11 and LocalPrintTimes are added only when the document provider is a
                    // StorageRoot. The logger is committed before DocToPrint is sent.
                    if (jobState == 0) {
                        String analyticsDefaultModel = "";
                        AnalyticsLogger.logEvent(75);

                        if (AppContextHolder.documentProvider instanceof StorageRoot) {
                            AnalyticsLogger.logEvent(11);
                            CNMLDevice analyticsDefaultDevice = CNMLDeviceManager
                                    .getDefaultDevice();
                            if (analyticsDefaultDevice != null
                                    && analyticsDefaultDevice.getModelName() != null) {
                                analyticsDefaultModel = analyticsDefaultDevice.getModelName();
                            }
                            Analytics.getInstance().sendEvent(
                                    "LocalPrintTimes",
                                    analyticsDefaultModel,
                                    1L);
                        }
                        AnalyticsLogger.commit();
                        Analytics.getInstance().sendEvent("DocToPrint",
                                currentModel, 1L);
                    }
                    // The flag is released right after the start call returns, without waiting for
                    // the job to finish.
                    this.mClickedFlg = false;

                } else if (view.getId() == R.id.scn007_img_prev) {
                    // Page buttons do nothing for external requests. The target page is clamped at
                    // 0, and only the pager's page is changed here, not currentIndex.
                    if (AppContextHolder.isExternalRequest) {
                        this.mClickedFlg = false;
                        return;
                    }

                    if (mActivityListener != null) {
                        int pos = currentIndex - 1;
                        if (pos < 0) {
                            pos = 0;
                        }

                        if (this.pager != null) {
                            this.pager.setCurrentItem(pos);
                        }
                    }

                    this.mClickedFlg = false;

                } else if (view.getId() == R.id.scn007_img_next) {
                    if (AppContextHolder.isExternalRequest) {
                        this.mClickedFlg = false;
                        return;
                    }

                    if (mActivityListener != null && adapter != null) {
                        // The target page is clamped to the last page. For example, with 3 pages
                        // and currentIndex 2, pos becomes 3 and is clamped back to 2.
                        int pos = currentIndex + 1;
                        if (pos >= adapter.getCount()) {
                            pos = adapter.getCount() - 1;
                        }

                        if (this.pager != null) {
                            this.pager.setCurrentItem(pos);
                        }
                    }

                    this.mClickedFlg = false;
                } else {
                    // Any other view, including the icon layout, only releases the busy flag.
                    this.mClickedFlg = false;
                }
            }
        }
    }

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches the returned view.
        return inflater.inflate(
                R.layout.scn007_preview, container, false);
    }

    @Override
    public void onDestroy() {
        // Teardown order matters: the print job's timer is stopped, the pager loses its adapter
        // and child views, and pending image work is cancelled before each creator is terminated.
        super.onDestroy();

        if (this.printJob != null) {
            this.printJob.stopBackgroundTimer();
        }
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(null);
            this.pager.setAdapter(null);
            this.pager.recycleChildViews();
            this.pager = null;
        }
        if (this.imageLoader != null) {
            this.imageLoader.pendingViews.clear();
            // checkImageType selects whether the thumbnail or the preview creator singleton is
            // cancelled and terminated; the loader's own creator, if any, is also shut down and
            // dropped.
            if (this.imageLoader.checkImageType) {
                CNMLThumbnailImageCreator.getInstance().cancelAll();
            } else {
                CNMLPreviewImageCreator.getInstance().cancelAll();
            }
            if (this.imageLoader.checkImageType) {
                CNMLThumbnailImageCreator.getInstance().terminate();
            } else {
                CNMLPreviewImageCreator.getInstance().terminate();
            }

            if (this.imageLoader.imageCreator != null) {
                this.imageLoader.imageCreator.cancelAll();
                this.imageLoader.imageCreator.terminate();
                this.imageLoader.imageCreator = null;
            }
            this.imageLoader = null;
        }

        this.adapter = null;

        if (this.previewFrame != null) {
            this.previewFrame.removeAllViews();
            this.previewFrame = null;
        }

        // Release the shared list unless the next screen is the main preview or the remote UI.
        ScreenRouter.ScreenType screen = this.controller.currentScreen;
        // Shared state is kept when the router's current screen is the main preview or the remote
        // UI, so the preview can be reopened with the same items. Otherwise the stored passwords,
        // items, provider and icon map are dropped.
        if (screen != ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW
                && screen != ScreenRouter.ScreenType.REMOTE_UI) {

            // Clear the PDF passwords of the files
            if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)
                    && !AppContextHolder.isExternalRequest) {
                for (FileEntry<?> item : (List<FileEntry<?>>) AppContextHolder.previewItems) {
                    if (item instanceof PrintableFile) {
                        ((PrintableFile) item).setPdfPassword(null);
                    }
                }
            }

            AppContextHolder.clear();
            ViewUtil.pendingData = null;
            AppContextHolder.documentProvider = null;
            AppContextHolder.iconIdMap = null;

            ActionRequest fileManager = RemoteRoot.getInstance();
            // Files are cleared through CNMLPathUtil, and the RemoteRoot action map is emptied
            // when it is not null.
            CNMLPathUtil.clearFiles(8, true);
            HashMap<?, ?> cache = (HashMap<?, ?>) fileManager.action;
            if (cache != null) {
                cache.clear();
            }
        }

        // The images are released before the view fields are set to null, so the fragment no
        // longer holds their drawables.
        ViewUtil.releaseImage(this.prevButton);
        ViewUtil.releaseImage(this.nextButton);
        ViewUtil.releaseImage(this.previewImage);
        ViewUtil.releaseImage(this.iconImage);
        this.prevButton = null;
        this.nextButton = null;
        this.previewImage = null;
        this.iconImage = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the layout listener from the scale image view inside each attached pager page;
        // here pages are found by view id, while applyScale finds them through the child's tag.
        if (this.pager != null) {
            int searchCount = this.pager.getChildCount();
            for (int idx = 0; idx < searchCount; idx++) {

                View itemView = this.pager.getChildAt(idx);
                if (itemView == null) {
                    continue;
                }

                CNDEWidgetScaleImageView preview
                        = (CNDEWidgetScaleImageView) itemView.findViewById(R.id.scn_img_item_aspect);
                if (preview != null) {
                    preview.removeLayoutListener();
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The job's running state is read while holding the job's monitor and then the task's;
        // with no task the job counts as not running.
        this.paused = true;

        FileChooserFragment job = this.printJob;
        if (job != null) {
            boolean running;
            synchronized (job) {
                PrintJobTask task = job.task;
                if (task != null) {
                    synchronized (task) {
                        running = task.running;
                    }
                } else {
                    running = false;
                }
            }

            // Start the background timer while a print job is running
            if (running && job.backgroundTimer == null) {
                CNMLACmnLog.outObjectMethod(3, job, "startBackgroundTimer",
                        "■バックグラウンドタイマーの開始");
                job.backgroundTimeout = false;
                job.backgroundTimer = new Timer();
                job.backgroundTimer.schedule(new BackgroundTimerTask(job), 570000L);
            }

            // Set automatic lock to enabled during processing
            if (this.printJob.state != 1) {
                ServiceLocator.showNotification(getString(R.string.gl_Saving));
                setKeepScreenOn(true);
            }
        }

        // Each attached page gets pendingMode 1 without resetting its matrix.
        applyScale(1, false);
    }

    @Override
    public void onResume() {
        // Undoes onPause: paused is cleared, the notification is cancelled, FLAG_KEEP_SCREEN_ON is
        // added again while the job state is not 1, and the background timer is stopped.
        super.onResume();
        this.paused = false;
        ServiceLocator.cancelNotification();

        // Disable automatic lock
        if (this.printJob != null && this.printJob.state != 1) {
            setKeepScreenOn(false);
        }

        if (this.printJob != null) {
            this.printJob.stopBackgroundTimer();
        }

        ServiceLocator.cancelNotification();

        // Show the file type icon if the file of the current page no longer exists
        if (this.adapter != null) {
            FileEntry<?> item = this.adapter.getItemAt(this.currentIndex);
            if (item != null && item.getCanonicalPath() != null) {

                if (!new File(item.getCanonicalPath()).exists()) {

                    updateIconClickable(item);
                    setNextButtonEnabled(true);
                    updatePageButtons(true);
                    this.adapter.notifyDataSetChanged();

                    // The current item has to be a PrintableFile here to read its Id.
                    String key = ((PrintableFile) item).properties
                            .get("Id");
                    if (this.iconIds != null) {
                        Integer iconId = PreviewImageLoader.getFileTypeIcon(item.getFileType());
                        if (iconId == null) {
                            iconId = R.drawable.ic_common_thumbnail_unknown;
                        }

                        this.iconIds.put(key, iconId);
                        AppContextHolder.iconIdMap = this.iconIds;
                    }

                    // The busy flag is released only on this missing-file path; otherwise resuming
                    // leaves it as it was.
                    this.mClickedFlg = false;
                }
            }
        }
    }

    /**
     * Job status updates are accepted and ignored; only the finish callback acts.
     */
    @Override
    public void onJobStatus(
            FileChooserFragment chooser, ArrayList<FileEntry<?>> retOutlist, URI retUri, int result) {

    }

    /**
     * Clears FLAG_KEEP_SCREEN_ON whatever the result. For results 6 and 12 it also empties the
     * provider's action map while holding the provider's monitor, but only when the provider is an
     * ActionRequest whose action is a HashMap.
     */
    @Override
    public void onJobFinished(FileChooserFragment chooser, int result) {

        // Reset the automatic lock setting
        setKeepScreenOn(true);

        if (result == 6 || result == 12) {
            if (AppContextHolder.documentProvider instanceof ActionRequest) {
                ActionRequest provider = (ActionRequest) AppContextHolder.documentProvider;
                synchronized (provider) {
                    if (provider.action instanceof HashMap) {
                        ((HashMap<?, ?>) provider.action).clear();
                    }
                }
            }
        }
    }

    /**
     * Enables or disables the automatic screen lock.
     *
     * @param flag
     *         true to enable the automatic lock, false to keep the screen on
     */
    public void setKeepScreenOn(final boolean flag) {
        // Does nothing when the fragment has no activity or window. true clears
        // FLAG_KEEP_SCREEN_ON so the normal screen timeout applies; false adds it.
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (flag) {
                CNMLACmnLog.outObjectInfo(2,
                        this,
                        "onPause",
                        "自動ロック有効");
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            } else {
                CNMLACmnLog.outObjectInfo(2,
                        this,
                        "onPause",
                        "自動ロック無効");
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Returns the data of the current page.
     *
     * @return item of the current page, or null if there is none
     */
    public final FileEntry<?> getCurrentItem() {
        // A capture item always wins. Before the adapter exists, previewItems is read with a
        // bounds check, so currentIndex 0 with an empty list gives null; afterwards the adapter's
        // item at currentIndex is returned.
        FileEntry<?> ret = (FileEntry<?>) AppContextHolder.captureItem;
        // Preferentially get a captured image
        if (ret == null) {
            if (this.adapter == null) {
                if (!CNMLJCmnUtil.isEmpty(AppContextHolder.previewItems)
                        && (AppContextHolder.previewItems.size() > this.currentIndex)) {
                    ret = (FileEntry<?>) AppContextHolder.previewItems.get(this.currentIndex);
                }
            } else {
                ret = this.adapter.getItemAt(this.currentIndex);
            }
        }
        return ret;
    }

    /**
     * Updates the enabled state of the page buttons.
     *
     * @param isEnabled
     *         enabled state
     */
    public final void updatePageButtons(boolean isEnabled) {
        // Both buttons end disabled unless isEnabled is true, and nothing changes if either button
        // is missing. When isEnabled is true the adapter must be set, because its count is read.
        // With 3 pages, index 0 gives prev off and next on, index 2 gives prev on and next off;
        // with 1 page both are off.
        boolean isPrevEnable = false;
        boolean isNextEnable = false;
        if (this.prevButton != null && this.nextButton != null) {

            if (isEnabled) {

                if (this.currentIndex > 0) {
                    isPrevEnable = true;
                }

                isNextEnable = true;
                if (this.currentIndex >= this.adapter.getCount() - 1) {
                    isNextEnable = false;
                }
            }

            this.prevButton.setEnabled(isPrevEnable);
            this.nextButton.setEnabled(isNextEnable);
        }
    }

    /**
     * Updates the enable/disable status of the "Start" button.
     *
     * @param isEnabled
     *         enabled state
     */
    public final void setNextButtonEnabled(boolean isEnabled) {
        if (this.nextTextButton != null) {
            this.nextTextButton.setEnabled(isEnabled);
        }
    }

    /**
     * Updates the displayed page information.
     *
     * @param isRequest
     *         true to move the pager to the current page
     */
    public final void updatePageInfo(boolean isRequest) {
        // Does nothing until the pager, adapter and text views exist, or when there are no pages.
        // A false isRequest comes from a page change and re-enables the page buttons; a true
        // isRequest moves the pager to currentIndex when useIconMode is true.
        if (this.pager != null
                && this.adapter != null
                && this.filePositionText != null
                && this.toolbar != null
                && this.fileSizeText != null
                && this.iconFileSizeText != null) {
            if (this.adapter.getCount() == 0) {
                return;
            }

            if (!isRequest) {
                updatePageButtons(true);
            }

            if (this.adapter.getItemAt(this.currentIndex) != null) {
                String titleText = getCurrentItem().getDisplayName();
                RequestRecord attributes = getCurrentItem().fileInfo;
                // The value passed to formatShortFileSize is fileInfo.timestamp, or 0 when the
                // item has no record.
                String fileSize = Formatter.formatShortFileSize(AppContextHolder.context,
                        (attributes == null) ? 0 : attributes.timestamp);
                // The position is shown 1-based: currentIndex 1 of 5 pages passes "2" and "5" to
                // the gl_PageCount format.
                String filePosText = String.format(
                        AppContextHolder.context.getString(R.string.gl_PageCount),
                        String.valueOf(this.currentIndex + 1), String.valueOf(this.adapter.getCount()));

                this.toolbar.setTitle(titleText);
                this.fileSizeText.setText(fileSize);
                this.iconFileSizeText.setText(fileSize);
                this.filePositionText.setText(filePosText);
                this.iconFilePositionText.setText(filePosText);

                if (this.useIconMode && isRequest) {
                    this.pager.setCurrentItem(this.currentIndex);
                }
            }
        }
    }

    /**
     * Displays a password input dialog for PDF.
     *
     * @return processing result (true: after display, false: no change)
     */
    public final boolean showPdfPasswordDialog() {
        FragmentManager fragmentManager =
                ScreenRouter.instance.getFragmentManager();
        // The tag check prevents a second password dialog. Returns true only when a dialog was
        // added; callers store the result in mClickedFlg, so input stays blocked while it is open
        // and is released if it could not be shown.
        if (fragmentManager != null
                && fragmentManager.findFragmentByTag(
                "SCN007_PDF_PASSWORD_TAG") == null) {
            CNDECustomDialog.newInstanceById(
                    new PasswordDialogListener(),
                    R.string.gl_PDFPasswordTitle, 0,
                    R.string.gl_Ok, R.string.gl_Cancel,
                    R.layout.scn007_pdfpassword_dialog, true)
                    .addFragmentAllowingStateLoss(
                            fragmentManager, "SCN007_PDF_PASSWORD_TAG");
            return true;
        }
        return false;
    }

    /**
     * Sets the adapter for the preview pages.
     */
    public final void setupAdapter() {
        // Each call resets the page index, marks the adapter as set up and creates a new image
        // loader. useIconMode is set false first and turned true below when the first item has no
        // type icon.
        this.adapterReady = true;
        this.useIconMode = false;
        this.currentIndex = 0;

        this.imageLoader = new PreviewImageLoader(
                new ImageLoadCallback(this), false);

        this.adapter = new PreviewPagerAdapter(AppContextHolder.context,
                this,
                this.imageLoader,
                this.pager,
                (ArrayList) AppContextHolder.previewItems,
                (HashMap) this.iconIds,
                true);

        this.pager.setAdapter(this.adapter);
        // Page changes are reported through a PageChangeListener that holds this fragment.
        this.pager.addOnPageChangeListener(new PageChangeListener(this));

        // Hide the page position and the page buttons when there is only one page
        int visibility = View.INVISIBLE;
        // With at most one page, the position texts become INVISIBLE and both page buttons GONE;
        // with more pages the buttons become VISIBLE and the texts keep their current visibility.
        if (this.adapter != null
                && this.adapter.getCount() <= 1) {
            if (this.filePositionText != null
                    && this.iconFilePositionText != null) {
                this.filePositionText.setVisibility(View.INVISIBLE);
                this.iconFilePositionText.setVisibility(View.INVISIBLE);
            }
        } else {
            visibility = View.VISIBLE;
        }

        if (this.prevButton != null) {
            if (visibility == View.VISIBLE) {
                this.prevButton.setVisibility(visibility);
            } else {
                this.prevButton.setVisibility(View.GONE);
            }
        }

        if (this.nextButton != null) {
            if (visibility == View.VISIBLE) {
                this.nextButton.setVisibility(visibility);
            } else {
                this.nextButton.setVisibility(View.GONE);
            }
        }

        // The type icon is chosen from the first item only and applies to the whole screen. For
        // example, a first item of type 300 shows the Excel icon in the icon frame and hides the
        // preview frame.
        FileEntry<?> item = null;
        if (this.adapter != null) {
            item = this.adapter.getItemAt(0);
        }
        Integer typeIcon = null;
        if (item != null) {
            int fileType = item.getFileType();
            if (fileType == 105) {
                // TIFF
                typeIcon = R.drawable.ic_common_thumbnail_tiff;
            } else if (fileType == 300) {
                // Excel
                typeIcon = R.drawable.ic_common_thumbnail_excel;
            } else if (fileType == 301) {
                // Word
                typeIcon = R.drawable.ic_common_thumbnail_doc;
            } else if (fileType == 302) {
                // PowerPoint
                typeIcon = R.drawable.ic_common_thumbnail_ppt;
            } else if (fileType == 400) {
                // XPS
                typeIcon = R.drawable.ic_common_thumbnail_xps;
            }
        }

        // Files without a type icon are shown as preview images
        int iconResource;
        if (typeIcon == null) {
            this.useIconMode = true;
            iconResource = R.drawable.sample;
        } else {
            iconResource = typeIcon;
        }

        int previewVisibility = View.GONE;
        int iconVisibility;
        if (!this.useIconMode) {
            ViewUtil.setImageResource(this.iconImage, iconResource);
            iconVisibility = View.VISIBLE;
        } else {
            iconVisibility = View.GONE;
            previewVisibility = View.VISIBLE;
        }

        // In preview mode the busy flag and buttons are released here only when the icon map has
        // at least one entry, for example after PDFs were marked as icons; otherwise they stay
        // locked at this point. In type icon mode they are always released.
        if (this.useIconMode) {
            if (this.iconIds != null) {
                if (this.iconIds.size() >= 1) {
                    this.mClickedFlg = false;
                    setNextButtonEnabled(true);
                    updatePageButtons(true);
                }
            }
        } else {
            this.mClickedFlg = false;
            setNextButtonEnabled(true);
            updatePageButtons(true);
        }

        if (this.previewFrame != null && this.iconFrame != null) {
            this.previewFrame.setVisibility(previewVisibility);
            this.iconFrame.setVisibility(iconVisibility);
        }

        // Fills the title, size and position texts and, in preview mode, moves the pager to page
        // 0.
        updatePageInfo(true);
    }

    /**
     * Updates the clickable state of the icon field.
     *
     * @param pvItem
     *         item of the current page
     */
    public final void updateIconClickable(final FileEntry<?> pvItem) {
        // Applies only in type icon mode (useIconMode false): an existing file keeps the icon
        // routed to onClick, a missing file stops it reacting. The item and its canonical path
        // must be non-null.
        if (!this.useIconMode) {
            if (new File(pvItem.getCanonicalPath()).exists()) {

                if (this.iconLayout != null) {
                    this.iconLayout.setOnClickListener(this);
                }
            } else {

                if (this.iconLayout != null) {
                    this.iconLayout.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Applies the display mode to the pages.
     *
     * @param aspectRatio
     *         display mode of the pages
     * @param isInitRectFrame
     *         flag to reset the image matrix
     */
    public final void applyScale(final int aspectRatio, final boolean isInitRectFrame) {
        // Affects only the pages currently attached to the pager, found through each child's tag.
        // Every page gets the new pendingMode; when isInitRectFrame is true, fitImage fills a
        // fresh Matrix, which then replaces the page's image matrix.
        if (this.pager != null) {
            int searchCount = this.pager.getChildCount();
            for (int idx = 0; idx < searchCount; idx++) {
                View itemView = this.pager.getChildAt(idx);
                if (itemView == null) {
                    continue;
                }

                Object tag = itemView.getTag();
                if (tag instanceof CNDEWidgetScaleImageView) {
                    CNDEWidgetScaleImageView preview = (CNDEWidgetScaleImageView) tag;

                    preview.pendingMode = aspectRatio;
                    if (isInitRectFrame) {
                        Matrix initMatrix = new Matrix();
                        preview.fitImage(initMatrix);

                        preview.setImageMatrix(initMatrix);
                    }
                }
            }
        }
    }

    /**
     * Listener of the PDF password dialog.
     */
    public class PasswordDialogListener extends BaseDialogListener
            implements CNDECustomDialog.DialogListener {
        /** Input field for PDF passwords */
        public EditText passwordInput;

        /** Constructor */
        public PasswordDialogListener() {
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog alertDialog) {
            // Keeps the dialog's input field so that the dismiss callback can read the typed
            // password; it stays null if the layout lacks that id.
            this.passwordInput = alertDialog.findViewById(R.id.scn007_edit_password);
        }

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            // Before the adapter exists, the password belongs to the first file of the list;
            // afterwards it belongs to the current page. The item is cast to PrintableFile.
            PrintableFile fileInfo = null;
            if (!adapterReady) {
                List<FileEntry<?>> docList = AppContextHolder.previewItems;
                if (!CNMLJCmnUtil.isEmpty(docList)) {
                    fileInfo = (PrintableFile) docList.get(0);
                }

            } else if (adapter != null) {
                fileInfo = (PrintableFile) adapter.getItemAt(currentIndex);
            }

            // ok button
            if (which == 1) {
                // With no target file or no input field, the dialog closes without a retry and
                // only the busy flag is released.
                if (fileInfo == null
                        || this.passwordInput == null) {
                    mClickedFlg = false;
                    return;
                }

                // The typed password is probed against the file, and only status 0 accepts it.
                int ret = PdfDocumentUtils.checkOpenStatus(fileInfo.getCanonicalPath(), this.passwordInput.getText().toString());

                if (ret == 0) {
                    // The accepted password is stored on the file and in
                    // AppContextHolder.pdfPassword, which onActivityCreated reapplies after a
                    // return from the main preview.
                    String pdfPassword = this.passwordInput.getText().toString();
                    fileInfo.setPdfPassword(pdfPassword);
                    AppContextHolder.pdfPassword = pdfPassword;

                    if (!adapterReady) {
                        // Set up the adapter if it has not been set up yet
                        setupAdapter();
                    } else {
                        // Otherwise refresh the pages
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {

                    // A wrong password shows an alert whose listener reopens the password dialog,
                    // so the busy flag stays set through the retry loop. If that alert is already
                    // showing, the flag is released instead.
                    FragmentManager fragmentManager
                            = ScreenRouter.instance.getFragmentManager();
                    if (fragmentManager != null
                            && fragmentManager.findFragmentByTag(
                            "SCN007_ALERT_04_TAG") == null) {
                        CNDEAlertDialog dialog = CNDEAlertDialog.newInstanceById(
                                new AlertResultListener(),
                                R.string.ms_PDFPasswordIsIncorrect,
                                R.string.gl_Ok,
                                0, true);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(dialog, "SCN007_ALERT_04_TAG");
                        transaction.commitAllowingStateLoss();
                    } else {
                        mClickedFlg = false;
                    }
                }

            } else {
                // Any button other than OK marks every PrintableFile with the PDF icon and then
                // builds or refreshes the pages. When iconIds is null, only the busy flag is
                // released.
                if (iconIds != null) {
                    List<FileEntry<?>> docList = AppContextHolder.previewItems;
                    if (!CNMLJCmnUtil.isEmpty(docList)) {
                        for (FileEntry<?> doc : docList) {
                            if (doc instanceof PrintableFile) {
                                String docKey = ((PrintableFile) doc).properties
                                        .get("Id");
                                iconIds.put(docKey,
                                        R.drawable.ic_common_thumbnail_pdf);
                            }
                        }
                        AppContextHolder.iconIdMap = iconIds;
                    }

                    if (!adapterReady) {
                        // Set up the adapter if it has not been set up yet
                        setupAdapter();
                    } else {
                        // Otherwise refresh the pages
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                mClickedFlg = false;
            }
        }
    }

    /**
     * Alert dialog result processing.
     */
    public class AlertResultListener extends BaseDialogListener
            implements CNDEAlertDialog.DialogListener {
        /** Constructor */
        public AlertResultListener() {
        }

        @Override
        public void onDialogShown(final String tag, final AlertDialog alertDialog) {
        }

        @Override
        public void onDialogDismissed(final String tag, final int which) {
            // After the wrong-password alert closes, the password dialog opens again, and the busy
            // flag follows whether it could be shown.
            mClickedFlg = showPdfPasswordDialog();
        }
    }
}
