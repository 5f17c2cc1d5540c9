/*
 * Displays a list of page images in a swipeable gallery where each page can be zoomed and panned,
 * and turns the user's choices into print, share, delete or conversion requests for other screens,
 * while also acting on CV tool operations passed in the launching intent. onCreate builds the view
 * model, reads the intent through loadViewerParams, which starts a BitmapLoadTask, and inflates
 * the layout; onResume then calls refreshGallery, whose adapter creates one PageView surface per
 * page that pulls bitmaps from that loader and is redrawn when the loader posts message 1 to
 * uiHandler. Fields such as pageUris, sourceUris, viewerMode and deleteOnExit are shared by the
 * menus, the dialogs and the GalleryHolder inner classes, and onDestroy uses them to remove
 * temporary files once the activity is finishing. Receivers for spooler and media broadcasts exist
 * only between onResume and onPause.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import timeouts.TimeSource
import app.dialog.AlertDialogBuilder
import app.widget.AlertDialogHelper
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Gallery
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ZoomControls
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import callbacks.PaperSizeResultListener
import printer.flow.ResultHandler
import app.cpc.CpcContentsHolder
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import app.lordatro.MidaNixProcessor
import app.lordatro.PrintDataRepository
import app.lordatro.MidaNixPreferences
import app.lordatro.PrintSettingsStore
import alviren.CvMode
import alviren.WebInfoProvider
import app.dialog3.DialogUtils
import app.dialog3.FillDefaultsOnCheckListener
import app.dialog3.IncrementKeyListener
import dialog.MessageDialogHelper
import app.dialog3.NavigateToCpwDialog
import app.dialog3.RangeCancelListener
import app.dialog3.RangeCheckedListener
import app.dialog3.RangeInputClickListener
import app.dialog3.RangeKeyListener
import app.dialog3.RangeTextWatcher
import app.dialog3.RangeTextWatcher2
import app.dialog3.ResetRangeClickListener
import app.dialog3.SelectAllOnFocusListener
import app.dialog3.SelectAllOnFocusListener2
import app.dialog3.ValidateInputCheckListener
import app.printer.discovery2.PrintServerDeviceInfo
import app.printer.discovery2.PrinterDeviceInfo
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import app.webarchive.UriListParcelable
import printer.IjPrinter
import app.exif.BitmapLoadTask
import app.exif.ImageData
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.CvCatalogInfoRepositoryImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.midanix.MidaNixJobRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.service.DeleteFileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.ui.handlers.ActivityEventObserver
import app.ui.handlers.ClickActionListener
import app.ui.handlers.ViewClickDispatcher
import app.ui.handlers.ViewerDismissListener
import app.ui.handlers.ViewerEventObserver
import app.analytics.AnalyticsLogger
import app.media.AppStorage
import app.media.MediaFiles
import app.media.PrinterNameUtil
import l7.ScreenRouter
import app.consent.PrefsStoreThree
import app.prefs.CountryStatusMessages
import app.text.ResourceMapUtil
import app.settings.SettingsIntents
import app.renneria.cpc.DownloadDirectory
import tasks.ViewerUiRunnable
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.printer.ui.OptionFlags
import app.printer.ui.ShareHelper
import app.printer.ui.UiUtils
import app.printer.ui.ZoomGesture
import app.viewmodel2.ShowRetryErrorContinuation
import app.viewmodel2.StartMidaNixHandleContinuation
import app.viewmodel2.ViewerViewModel
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Stack

/**
 * Activity that takes its printer from the inherited printerManager; currentPrinter decides which
 * print or conversion screen is started and whether CV tool features are offered.
 */
class ViewerActivity : PrinterConnectActivity() {

    /** File URIs for each displayable page */
    var pageUris: ArrayList<Uri>? = null
    /**
     * Original files behind the pages. The first entry supplies the print imageUri in launchPrint,
     * the MIME type for the share, delete and mail dialogs, and the path tested against
     * AppStorage.tempDir in onDestroy and in the conversion confirm button.
     */
    var sourceUris: ArrayList<Uri>? = null
    /**
     * Read from the intent in onCreate and onNewIntent and handed to the view model; onDestroy
     * deletes it together with the pages when the session came from a scan and deleteOnExit is
     * set.
     */
    var mhtmlUri: Uri? = null
    /**
     * Set to an empty string when the viewer data has no title, so the non-null check in
     * refreshGallery still lets the gallery be built.
     */
    var sourceName: String? = null
    /**
     * Taken from the misc params field rangeEnd and compared with VIEWER_MODE_PHOTO (0) and
     * VIEWER_MODE_DOCUMENT (1). Any other value makes loadViewerParams return before jobId,
     * uiHandler and the bitmap loader are set up.
     */
    @JvmField var viewerMode: Int = 0
    /**
     * Read from flagFour of the viewer data; picks the scan title when the launch source is not 1,
     * is passed to refreshCvCatalogState, and selects the scan branch of the file cleanup in
     * onDestroy.
     */
    var fromScan: Boolean = false

    /**
     * canPrint is passed to ControlsOverlay as alignLeft, which decides whether the bottom bar
     * with the print button is shown; canShare drives the mail item and canSave the share and
     * delete items in onPrepareOptionsMenu.
     */
    var canPrint: Boolean = false
    var canShare: Boolean = false
    var canSave: Boolean = false

    /**
     * Chosen in loadViewerParams from the launch source, fromScan and viewerMode, and applied to
     * the toolbar each time refreshGallery runs.
     */
    var titleText: String? = null

    /**
     * Progress dialog shown by ProcessReceiver when the spooler reports START_PROC and dismissed
     * before finishing on FAILED or END_PROC.
     */
    lateinit var waitDialog: AlertDialogHelper

    /**
     * When true, onCreateOptionsMenu skips the superclass menu items, and in photo mode the left
     * and right buttons are shown and hidden together with the overlay controls.
     */
    @JvmField var hideDefaultMenu = false
    /**
     * Replaced on every loadViewerParams call after the previous one is stopped;
     * PageView.loadBitmap reads its cache and queues decode requests on it, and onDestroy stops it
     * on every destroy.
     */
    var previewLoader: BitmapLoadTask? = null

    lateinit var shareHelper: ShareHelper

    lateinit var viewModel: ViewerViewModel

    /**
     * These three values are copied from the misc params in loadViewerParams and written back into
     * the misc params by launchPrint, so the print screen receives them as the viewer got them.
     */
    var extraOne: String? = null
    var extraTwo: Boolean = false
    var extraThree: String? = null

    lateinit var dialogHelper: MessageDialogHelper

    /**
     * Single holder for the gallery and its overlay; gallery and overlay stay null until
     * refreshGallery succeeds, which is why the key, trackball and configuration handlers test
     * them first.
     */
    val galleryHolder = GalleryHolder()
    /**
     * Set when a D-pad key-down is consumed; while it is true further key-downs, such as repeats
     * of a held key, go straight to the superclass. Any key event that is not a key-down clears
     * it, and refreshGallery resets it.
     */
    var navigatingByKey = false
    /**
     * Read from the collate field of the print params. In document mode it makes the back key ask
     * for confirmation, and when the activity finishes it triggers deletion of the pages, the
     * MHTML file or the temporary source files in onDestroy.
     */
    var deleteOnExit = false
    /**
     * jobName from the print params; it also becomes the loader's storagePath and is written back
     * as jobName in launchPrint, while jobGroup round-trips the previewUrl field the same way.
     */
    var jobId: String? = null
    var jobGroup: String? = null
    /**
     * Shared PrinterSettings instance fetched in onCreate; used only to record the share action
     * when the viewer was launched with launch source 1.
     */
    var analytics: PrinterSettings? = null

    init {
        Handler()
    }

    /**
     * Created once, on the first loadViewerParams call, and reused for later intents. Message 1
     * means a page bitmap is ready, message 2 shows an error dialog whose cancel finishes the
     * activity; every message returns false from the callback.
     */
    var uiHandler: Handler? = null

    /**
     * Registered in onResume and unregistered and cleared in onPause, so exactly one instance
     * exists while the activity is resumed.
     */
    var jobReceiver: ProcessReceiver? = null

    /**
     * Copied from the "notification.flg" extra of a returned result; it keeps its previous value
     * when the result carries no data intent.
     */
    var hasNotification: Boolean = false

    var rootView: View? = null

    /**
     * Read from misc params localSource. It selects request code IMAGE_LOCAL instead of IMAGE_STD,
     * hides the mail item, is passed on to the print screen, and makes onDestroy delete the
     * downloaded copy of the first source file.
     */
    var isLocalSource = false

    /**
     * Limits the NavigateToCpwDialog to one showing per activity instance; onActivityResult clears
     * it after the first successful local print.
     */
    var showCpwDialog = true

    /**
     * Checked in onResume: when true the smart driver of the current session id is deleted and the
     * flag cleared; onNewIntent also clears it.
     */
    var needsRefresh = false

    /**
     * One-shot switch: launchPrint sets the preview flag in the misc params when it is true and
     * then clears it, so only the next print launch is affected.
     */
    var forceDisplayFlag = false

    var mediaReceiver: BroadcastReceiver? = null

    /**
     * Misc params appMode; when it is 1 in document mode the back key shows the lost-task
     * confirmation instead of leaving directly.
     */
    var appMode = 0

    /**
     * Registered in a field initializer, which runs during construction; the Activity Result API
     * requires registration before the activity reaches STARTED.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultHandler(this) as ActivityResultCallback<ActivityResult>)

    /**
     * Builds a WebInfoProvider only when the current printer is an IjCsPrinterExtension, with a
     * catalog repository and preferences bound to the application context; for any other printer,
     * or none, it returns null.
     */
    fun createMidaNixController(): WebInfoProvider? {
        val printer = printerManager.currentPrinter
        if (printer is IjCsPrinterExtension) {
            val cvCatalogInfoRepository = CvCatalogInfoRepositoryImpl(MyApplication.getAppContext())

            val midaNixPreferences = MidaNixPreferences(MyApplication.getAppContext())

            return WebInfoProvider(
                printer,
                cvCatalogInfoRepository,
                midaNixPreferences,
            )
        }
        return null
    }

    /** Closes the progress dialog shown while the view model works. */
    fun postInitialUi() {
        (supportFragmentManager.findFragmentByTag("dialog") as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss()
    }

    /**
     * Both runnables receive this activity and a selector value; runOnUiThread runs each at once
     * when already on the UI thread and posts it otherwise, so either way selector 1 runs before
     * selector 2.
     */
    fun refreshOnUiThread() {
        runOnUiThread(androidx.compose.ui.platform.GalleryRefreshRunnable(this, 1))
        runOnUiThread(ViewerUiRunnable(this, 2))
    }

    /**
     * Reads everything the viewer needs from an intent: the page and source URI lists, feature
     * flags, titles and job fields, then creates uiHandler if needed and starts a new
     * BitmapLoadTask for pageUris. It touches no views, so onCreate can call it before
     * setContentView and onNewIntent can call it again before refreshGallery rebuilds the gallery.
     */
    fun loadViewerParams(intent: Intent) {
        canPrint = true
        canSave = true
        sourceUris = null
        pageUris = null

        val viewerParcel: Parcelable? = intent.getParcelableExtra("params.VIEWER")
        // A missing extra or one of another type falls back to an empty UriListParcelable, so the
        // reads below get its defaults instead of failing.
        val params = viewerParcel as? UriListParcelable ?: UriListParcelable()
        val data = params.data
        sourceUris = data.extraUris
        pageUris = data.uris
        fromScan = data.flagFour

        // Each getMiscParams call reads the misc parcel from the intent again; the values are
        // taken field by field into the activity.
        val launchSource = PrintIntentHelper.getMiscParams(intent).launchSource
        viewerMode = PrintIntentHelper.getMiscParams(intent).rangeEnd
        hideDefaultMenu = PrintIntentHelper.getMiscParams(intent).hideDefaultMenu
        isLocalSource = PrintIntentHelper.getMiscParams(intent).localSource
        extraOne = PrintIntentHelper.getMiscParams(intent).colorProfile
        extraTwo = PrintIntentHelper.getMiscParams(intent).watermark
        extraThree = PrintIntentHelper.getMiscParams(intent).outputName

        val viewerData = params.data
        sourceName = viewerData.title ?: ""
        canPrint = viewerData.flagOne
        canShare = viewerData.flagTwo
        canSave = viewerData.flagThree

        // deleteOnExit comes from the print params collate field, not from the misc params.
        deleteOnExit = PrintIntentHelper.getPrintParams(intent).collate
        appMode = PrintIntentHelper.getMiscParams(intent).appMode

        // Title choice: launch source 1 gives the scan result title whatever the mode; otherwise
        // fromScan gives title 545; otherwise document mode gives 546 and photo mode 544. For
        // example viewerMode 5 with launch source 0 and fromScan false returns here, leaving
        // jobId, jobGroup and the loader unchanged.
        if (launchSource == 1) {
            AnalyticsLogger.logScreenView("ScanResult")
            titleText = getString(R.string.viewer_activity_title)
        } else if (fromScan) {
            titleText = getString(R.string.viewer_activity_title_545)
        } else {
            if (viewerMode == VIEWER_MODE_DOCUMENT) {
                titleText = getString(R.string.viewer_activity_title_546)
                AnalyticsLogger.logScreenView("DocumentPreview")
            } else {
                if (viewerMode != VIEWER_MODE_PHOTO) {
                    return
                }
                titleText = getString(R.string.viewer_activity_title_544)
                AnalyticsLogger.logScreenView("ConfirmPhoto")
            }
        }

        jobId = PrintIntentHelper.getPrintParams(intent).jobName
        jobGroup = PrintIntentHelper.getPrintParams(intent).previewUrl

        // Only the first call builds the handler, so a loader started for a later intent posts to
        // the same handler as before.
        if (uiHandler == null) {
            uiHandler = Handler(
                Handler.Callback { message ->
                    val what = message.what
                    if (what != 1) {
                        if (what == 2) {
                            val dialog = DialogUtils.createMessageDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_message_4ec), getString(R.string.result_handler2_message_4dc))
                            dialog.setOnCancelListener { finish() }
                            dialog.show()
                        }
                    } else {
                        // A page finished loading: redraw the selected page if it was still waiting
                        try {
                            // Only the selected page is redrawn; other PageViews pick up their
                            // bitmap in fitBitmap when their surface changes. A null gallery or a
                            // selected view of another type throws and is caught, so the message
                            // is dropped.
                            val selectedView = galleryHolder.gallery!!.selectedView as GalleryHolder.PageView
                            if (selectedView.loading) {
                                // resetState clears viewRect first, so fitBitmap centres the newly
                                // loaded bitmap instead of rescaling the rectangle left by the
                                // placeholder.
                                selectedView.resetState()
                                selectedView.fitBitmap()
                            }
                        } catch (e: Exception) {
                        }
                    }
                    false
                },
            )
        }

        val printer = printerManager.currentPrinter
        // The legacy decode path is chosen only when the viewer was launched with source 1 and the
        // current printer is a PrinterDeviceInfo; PageView.loadBitmap then builds thumbnails
        // through loader.loadBitmap.
        val legacyDecode = launchSource == 1 && printer is PrinterDeviceInfo

        // Stops the previous loader before it is replaced, so only the new one keeps serving this
        // activity's pages.
        previewLoader?.stop()
        // Every field is set by hand before start; legacy is written false here and then
        // overwritten with legacyDecode just before the loader starts.
        val loader = BitmapLoadTask(0)
        loader.handler = null
        loader.requests = Stack()
        loader.uris = ArrayList()
        loader.lastResult = null
        loader.legacy = false
        loader.cache = HashMap()
        loader.storagePath = jobId
        previewLoader = loader
        loader.legacy = legacyDecode
        // The loader gets this activity, uiHandler for its completion messages and the current
        // pageUris; a null pageUris is passed through as is.
        loader.start(this, uiHandler, pageUris)
    }

    /**
     * Order matters: the message helper and view model come first because the observers, the CV
     * catalog refresh and handleMidaNixOperation use them; loadViewerParams fills the fields
     * before the layout is set, and the gallery itself is built later by refreshGallery in
     * onResume.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        dialogHelper = MessageDialogHelper(this)
        dialogHelper.setDismissListener(ViewerDismissListener(this))

        // The CPC repository and the view model factory each receive their own
        // RenneRiaTokenManager, both built on the application context.
        val cpcRepository = CpcPrinterRepository(RenneRiaTokenManager(MyApplication.getAppContext()))

        val contentsHolder = CpcContentsHolder(DownloadDirectory(applicationContext))
        val cvCatalogInfoRepository = CvCatalogInfoRepositoryImpl(MyApplication.getAppContext())
        val context = MyApplication.getAppContext()
        context.getSharedPreferences("cpc_catalog_version_preference", Context.MODE_PRIVATE)

        val midaNixPreferences = MidaNixPreferences(MyApplication.getAppContext())

        val intent = getIntent()
        val viewerParcel: Parcelable? = intent.getParcelableExtra("params.VIEWER")
        val params = viewerParcel as? UriListParcelable ?: UriListParcelable()
        val uriList = params.data.uris

        // On API 33 and later the MHTML URI comes from MhtmlExtraReader; below that it is read
        // directly from the "extra_mhtml" extra.
        mhtmlUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            androidx.appcompat.app.MhtmlExtraReader.getMhtmlExtra(intent) as Uri?
        } else {
            intent.getParcelableExtra<Uri>("extra_mhtml")
        }

        val name = params.data.subtitle

        // The factory is only used when no ViewerViewModel exists yet for this activity; after a
        // configuration change ViewModelProvider returns the existing model, which keeps the name,
        // URIs and MHTML URI it was built with.
        val factory = ViewerViewModel.Factory(
            cpcRepository,
            RenneRiaTokenManager(MyApplication.getAppContext()),
            contentsHolder,
            cvCatalogInfoRepository,
            midaNixPreferences,
            name,
            mhtmlUri,
            uriList,
        )
        viewModel = ViewModelProvider(this, factory).get(ViewerViewModel::class.java)

        // Both observers are tied to this activity's lifecycle and receive UI state and one-off
        // effects from the view model.
        viewModel.uiState.observe(this, ViewerEventObserver(this, 1))
        viewModel.effect.observe(this, ActivityEventObserver(this, 1))

        waitDialog = DialogUtils.createProgressDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_text_53c), false)
        shareHelper = ShareHelper()

        loadViewerParams(intent)

        analytics = PrinterSettings.getInstance()

        // "layout_inflater" is the system service name of LayoutInflater; the root is inflated
        // without a parent and kept in rootView so refreshGallery can find the gallery inside it.
        val inflater = getSystemService("layout_inflater") as LayoutInflater
        rootView = inflater.inflate(R.layout.view_viewer, null)
        setContentView(rootView)

        // Fragment results posted under "paperSizes" and the cancel key of the progress dialog are
        // delivered to these listeners while this activity is at least started.
        supportFragmentManager.setFragmentResultListener("paperSizes", this, PaperSizeResultListener(this))

        supportFragmentManager.setFragmentResultListener(
            "CommonCancelableProgressDialog_cancel",
            this,
            com.google.firebase.inappmessaging.internal.CvToolCancelListener(this),
        )

        viewModel.refreshCvCatalogState(fromScan)

        // Runs last so the view model, dialogs and layout exist before any CV tool effect is
        // emitted.
        handleMidaNixOperation(intent)
    }

    /**
     * Acts on the "extra_cv_tool_operation" extra of the given intent; without it nothing happens,
     * and values other than the three handled below are ignored. Job fields are read from
     * getIntent(), which matches the given intent because onNewIntent calls setIntent before
     * calling this.
     */
    fun handleMidaNixOperation(intent: Intent) {
        val op = intent.getStringExtra("extra_cv_tool_operation") ?: return

        if (op == "start_cv_process") {
            var originalUris: List<Uri>? = null
            val thisIntent = getIntent()
            val modeName = thisIntent.getStringExtra("mode")
            // cvMode stays null when the "mode" extra is absent; the null case is treated as a
            // validation failure below.
            val cvMode = if (modeName != null) CvMode.fromValue(modeName) else null

            val midaNixJobId = thisIntent.getStringExtra("midaNixJobId")
            val taskId = thisIntent.getStringExtra("taskId")
            val midaNixPath = thisIntent.getStringExtra("midaNixPath")

            val printParcel: Parcelable? = thisIntent.getParcelableExtra("params.PRINT")
            val printInfo = printParcel as? PrintJobInfo ?: PrintJobInfo()

            val miscParcel: Parcelable? = thisIntent.getParcelableExtra("params.MISC")
            val jobOptions = miscParcel as? JobOptions ?: JobOptions()

            val viewModel = this.viewModel
            // A missing or blank job id only logs a validation failure and navigates back. A
            // present id that has no mode or differs from PrintSettingsStore.getSessionId() also
            // deletes the smart driver for that id before navigating back.
            if (midaNixJobId != null && !midaNixJobId.isBlank()) {
                if (cvMode == null) {
                    viewModel.deleteSmartDriver(midaNixJobId)
                    viewModel.logLaunchFromMidaNix(null, "failure", "validation", "validation")
                    viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                } else if (PrintSettingsStore.getSessionId() != midaNixJobId) {
                    viewModel.deleteSmartDriver(midaNixJobId)
                    viewModel.logLaunchFromMidaNix(null, "failure", "validation", "validation")
                    viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                } else {
                    // Chooses by the CvMode ordinal: 0 shows the images stored for the job, 1
                    // starts the web info print flow, 2 reports a web UI error; any other ordinal
                    // throws.
                    when (cvMode.ordinal) {
                        0 -> {
                            // Images handed over by the CV tool for this job
                            synchronized(PrintSettingsStore.LOCK) {
                                val stored = PrintSettingsStore.state.previewCache.remove(midaNixJobId)
                                if (stored != null) {
                                    originalUris = ArrayList(stored)
                                }
                            }
                            val images: List<Uri> = originalUris ?: emptyList()
                            if (images.isEmpty()) {
                                viewModel.deleteSmartDriver(midaNixJobId)
                                viewModel.logLaunchFromMidaNix("original", "failure", "validation", "validation")
                                viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                            } else {
                                // On success the launch is logged, the files are emitted as a
                                // fresh list, and only then is the smart driver for the job
                                // deleted.
                                viewModel.logLaunchFromMidaNix("original", "success")
                                viewModel.emitEffect(ViewerViewModel.Effect.ShowFiles(ArrayList(images)))
                                viewModel.deleteSmartDriver(midaNixJobId)
                            }
                        }
                        1 -> {
                            // A blank or missing path deletes the driver, logs and leaves; a
                            // missing taskId or a printer that is not an IjCsPrinterExtension
                            // navigates back without deleting or logging.
                            if (midaNixPath != null && !midaNixPath.isBlank()) {
                                if (taskId == null) {
                                    viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                                } else {
                                    val printer = viewModel.printer
                                    if (printer !is IjCsPrinterExtension) {
                                        viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                                    } else {
                                        val catalogRepository = viewModel.cvCatalogInfoRepository
                                        val macAddress = printer.macAddress
                                        // Looks up the catalogs of the printer's MAC address and
                                        // takes the launchUri of the entry with id "webInfoPrint";
                                        // no catalog list, no such entry or an empty launchUri all
                                        // lead to ShowNoCatalog.
                                        val catalogs = catalogRepository.fetchCatalogs(macAddress)
                                        var webInfoUrl: String?
                                        if (catalogs != null) {
                                            webInfoUrl = catalogs.firstOrNull { it.id == "webInfoPrint" }?.launchUri
                                            if (webInfoUrl == "") {
                                                webInfoUrl = null
                                            }
                                        } else {
                                            webInfoUrl = null
                                        }
                                        if (webInfoUrl == null) {
                                            viewModel.emitEffect(ViewerViewModel.Effect.ShowNoCatalog)
                                        } else {
                                            val midaNixProcessor = MidaNixProcessor()
                                            val printDataRepository = PrintDataRepository()
                                            val workspace = MidaNixJobRepository()
                                            val resourceMapUtil = ResourceMapUtil()
                                            val appContext = MyApplication.getAppContext()
                                            val repository = CvCatalogInfoRepositoryImpl(appContext)
                                            // The processing runs in viewModelScope, so it belongs
                                            // to the view model rather than to this activity
                                            // instance; the Job is stored in pendingJob.
                                            viewModel.pendingJob = viewModel.viewModelScope.launch {
                                                StartMidaNixHandleContinuation(
                                                    viewModel,
                                                    midaNixProcessor,
                                                    printDataRepository,
                                                    workspace,
                                                    resourceMapUtil,
                                                    midaNixPath,
                                                    midaNixJobId,
                                                    taskId,
                                                    repository,
                                                    printInfo,
                                                    jobOptions,
                                                    webInfoUrl,
                                                ).run()
                                            }
                                        }
                                    }
                                }
                            } else {
                                viewModel.deleteSmartDriver(midaNixJobId)
                                viewModel.logLaunchFromMidaNix(null, "failure", "validation", "validation")
                                viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                            }
                        }
                        // Mode 2 always deletes the driver, logs an error with reason "web_ui" and
                        // navigates back.
                        2 -> {
                            viewModel.deleteSmartDriver(midaNixJobId)
                            viewModel.logLaunchFromMidaNix("error", "failure", "web_ui", "web_ui")
                            viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            } else {
                viewModel.logLaunchFromMidaNix(null, "failure", "validation", "validation")
                viewModel.emitEffect(ViewerViewModel.Effect.NavigateBack)
            }
        } else if (op == "start_smart_layout") {
            val driver = printerManager.currentPrinter
            if (driver is IjCsPrinterExtension) {
                viewModel.onTapLayoutButton(driver)
            }
        } else if (op == "show_retry_dialog") {
            val viewModel = this.viewModel
            viewModel.viewModelScope.launch { ShowRetryErrorContinuation(viewModel).run() }
        }
    }

    /**
     * Back is handled on key-up: in document mode deleteOnExit asks to confirm leaving, and
     * otherwise appMode 1 asks about losing the task; deleteOnExit is tested first, so it wins
     * when both hold. Key-downs drive D-pad navigation of the gallery and the print button, and
     * all other events go to the superclass.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && deleteOnExit && viewerMode == VIEWER_MODE_DOCUMENT) {
            showDialog(DIALOG_CONFIRM_BACK)
            return true
        }

        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && appMode == 1 && viewerMode == VIEWER_MODE_DOCUMENT) {
            showDialog(DIALOG_CONFIRM_LOST_TASK)
            return true
        }

        // Once a key-down was consumed, later key-downs pass to the superclass until a non-down
        // event clears navigatingByKey.
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (navigatingByKey) {
                return super.dispatchKeyEvent(event)
            }

            val holder = galleryHolder
            val gallery = holder.gallery
            val target = holder.overlay?.focusTarget
            // Without a built gallery and overlay the D-pad is left to the superclass.
            if (gallery == null || target == null) {
                return super.dispatchKeyEvent(event)
            }

            // Up focuses the gallery; down focuses the print button only if it is visible but is
            // consumed either way; left and right move the selection by one. Example: 3 pages,
            // position 2, right gives next 3, and 3 + 1 <= 3 fails, so the selection stays. Other
            // keys fall through.
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    navigatingByKey = true
                    gallery.requestFocus()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (target.visibility == View.VISIBLE) {
                        navigatingByKey = true
                        target.requestFocus()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT,
                -> {
                    val dir = if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) -1 else 1
                    navigatingByKey = true
                    val next = gallery.selectedItemPosition + dir
                    if (next + 1 <= gallery.count && next >= 0) {
                        gallery.setSelection(next)
                    }
                    return true
                }
            }
        } else {
            navigatingByKey = false
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * With no pages a message is shown. With one page printing starts at once for all pages with
     * range -1..-1; with more pages a range dialog is built, and its dismiss listener turns the
     * chosen range into a filtered list for launchPrint.
     */
    fun showPrintRangeDialog() {
        val pages = pageUris

        if (pages != null && !pages.isEmpty()) {
            val gallery = galleryHolder.gallery
            val printer = printerManager.currentPrinter

            // The page being viewed is the 1-based gallery position; it stays 1 when no gallery
            // exists or the position is outside the page list.
            var viewingPage = 1
            if (gallery != null) {
                val pos = gallery.selectedItemPosition
                if (pos >= 0 && pos < pages.size) {
                    viewingPage = pos + 1
                }
            }
            val totalCount = pages.size

            var dialog: Dialog? = null
            if (totalCount > 0 && viewingPage > 0 && totalCount >= viewingPage) {
                val dialogBuilder = AlertDialogBuilder(this)
                val inflater = getSystemService("layout_inflater") as LayoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_viewer, null)
                val contentScroll = dialogView.findViewById<ScrollView>(R.id.content_scroll)

                // Both range fields start disabled and unfocusable, holding 1 and the page count;
                // the radio button and text listeners below receive these views and the page
                // count.
                val fromInput = dialogView.findViewById<EditText>(R.id.from_input)!!
                fromInput.setText("1")
                fromInput.setEnabled(false)
                fromInput.setFocusable(false)
                fromInput.setFocusableInTouchMode(false)

                val toInput = dialogView.findViewById<EditText>(R.id.to_input)!!
                toInput.setText(totalCount.toString())
                toInput.setEnabled(false)
                toInput.setFocusable(false)
                toInput.setFocusableInTouchMode(false)

                dialogView.findViewById<RadioButton>(R.id.viewer_activity_show_print_range_dialog)!!
                    .setOnCheckedChangeListener(RangeCheckedListener(totalCount, fromInput, toInput))
                dialogView.findViewById<RadioButton>(R.id.viewer_activity_show_print_range_dialog_4f8)!!
                    .setOnCheckedChangeListener(FillDefaultsOnCheckListener(viewingPage, fromInput, toInput))
                dialogView.findViewById<RadioButton>(R.id.viewer_activity_show_print_range_dialog_4f7)!!
                    .setOnCheckedChangeListener(ValidateInputCheckListener(fromInput, toInput, totalCount, contentScroll))

                fromInput.setOnClickListener(SelectAllOnFocusListener(fromInput))
                fromInput.addTextChangedListener(RangeTextWatcher(totalCount, fromInput, toInput))
                fromInput.setOnKeyListener(IncrementKeyListener(totalCount, fromInput, toInput))
                toInput.addTextChangedListener(RangeTextWatcher2(totalCount, toInput, fromInput))
                toInput.setOnKeyListener(RangeKeyListener(totalCount, fromInput, toInput))
                toInput.setOnClickListener(SelectAllOnFocusListener2(toInput))

                dialogBuilder.setPositiveButton(R.string.dialog_ok, RangeInputClickListener(totalCount, fromInput, toInput))
                    .setNegativeButton(R.string.dialog_cancel, ResetRangeClickListener())
                dialogBuilder.setTitle(getString(R.string.viewer_activity_dialog_context))

                // The dialog is kept in the static DialogUtils.currentDialog and shown with no
                // padding around the custom view.
                DialogUtils.currentDialog = dialogBuilder.create()
                DialogUtils.currentDialog.setView(dialogView, 0, 0, 0, 0)
                DialogUtils.currentDialog.setOnCancelListener(RangeCancelListener())
                dialog = DialogUtils.currentDialog
            }

            if (dialog == null) {
                return
            }

            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface) {
                    // DialogUtils.rangeMin and rangeMax hold the 1-based range left by the dialog
                    // listeners; subtracting 1 gives indices, and if either is below 0 nothing is
                    // printed.
                    val fromVal = DialogUtils.rangeMin - 1
                    val toVal = DialogUtils.rangeMax - 1

                    if (fromVal >= 0 && toVal >= 0) {
                        // Pages outside the chosen range are kept as null placeholders
                        val filtered = ArrayList<Uri?>()
                        var idx = 0
                        while (idx < pages.size) {
                            if (fromVal <= idx && idx <= toVal) {
                                filtered.add(idx, pages[idx])
                            } else {
                                filtered.add(idx, null)
                            }
                            idx++
                        }

                        val printIntent = PrintIntentHelper.copyIntent(this@ViewerActivity.intent)
                        // Any printer that is neither a PrinterDeviceInfo nor a
                        // PrintServerDeviceInfo, including none, goes to PrinterMainActivity;
                        // those two types go to MainActivity opened on the main preview screen.
                        if (printer !is PrinterDeviceInfo && printer !is PrintServerDeviceInfo) {
                            printIntent.setClass(this@ViewerActivity, PrinterMainActivity::class.java)
                        } else {
                            printIntent.setClass(this@ViewerActivity, MainActivity::class.java)
                            printIntent.putExtra("next_fragment", ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW)
                        }

                        // The request code records whether the source was local; onActivityResult
                        // shows the CPW dialog only for IMAGE_LOCAL results.
                        if (isLocalSource) {
                            launchPrint(filtered, printIntent, IMAGE_LOCAL, fromVal, toVal)
                            return
                        }
                        launchPrint(filtered, printIntent, IMAGE_STD, fromVal, toVal)
                    }
                }
            })

            // A single page skips the range dialog and prints all pages, passing -1 for both range
            // ends.
            if (pages.size != 1) {
                AnalyticsLogger.logScreenView("PrintSettingsPrintRange")
                dialog.show()
            } else {
                val printIntent = PrintIntentHelper.copyIntent(intent)

                if (printer !is PrinterDeviceInfo && printer !is PrintServerDeviceInfo) {
                    printIntent.setClass(this, PrinterMainActivity::class.java)
                } else {
                    printIntent.setClass(this, MainActivity::class.java)
                    printIntent.putExtra("next_fragment", ScreenRouter.ScreenType.MAIN_PREVIEW_VIEW)
                }

                if (isLocalSource) {
                    launchPrint(pages, printIntent, IMAGE_LOCAL, -1, -1)
                } else {
                    launchPrint(pages, printIntent, IMAGE_STD, -1, -1)
                }
            }
            return
        }

        dialogHelper.showMessage(getString(R.string.result_handler2_message_4dc))
    }

    /**
     * Shows the given text in the tooltip banner unless the dismissal flag is already stored;
     * tapping the close image stores the flag and hides the banner for later calls.
     */
    fun showTooltip(text: String) {
        val context = MyApplication.getAppContext()
        val prefs = PrefsStoreThree(context, KEY_TOOLTIP_PREFERENCE)
        if (prefs.preferences.getBoolean(KEY_IS_DISMISSED_CV_WEB_LAYOUT_TOOLTIP, false)) return

        val container = findViewById<FrameLayout>(R.id.container)!!
        val textView = findViewById<TextView>(R.id.text_view_6b4)!!
        findViewById<ImageView>(R.id.viewer_activity_show_tooltip)!!.setOnClickListener(TooltipDismissListener(prefs, container))

        textView.text = text
        container.visibility = View.VISIBLE
    }

    /**
     * Wraps each non-null URI in ImageData, writes the items, job fields, first source URI, range
     * and misc flags into the given intent, then starts it for a result with flag as request code.
     * In photo mode the viewer finishes right after starting the print screen.
     */
    fun launchPrint(
        imagesData: ArrayList<out Uri?>,
        intent: Intent,
        flag: Int,
        from: Int,
        to: Int,
    ) {
        val imageDataArr = ArrayList<ImageData>()
        for (uri in imagesData) {
            if (uri != null) {
                imageDataArr.add(ImageData(uri))
            }
        }

        // When every slot is null the print screen is not started and an error message is shown
        // instead.
        if (imageDataArr.size <= 0) {
            dialogHelper.showMessage(getString(R.string.result_handler2_message_4dc))
            return
        }

        val printInfo = PrintIntentHelper.getPrintParams(intent)
        printInfo.items = imageDataArr
        printInfo.jobName = jobId
        printInfo.previewUrl = jobGroup
        val origUris = sourceUris
        if (origUris != null) {
            printInfo.imageUri = origUris[0]
        }
        printInfo.startPage = from
        printInfo.endPage = to
        PrintIntentHelper.setPrintParams(intent, printInfo)

        val miscParams = PrintIntentHelper.getMiscParams(intent)
        miscParams.localSource = isLocalSource
        miscParams.colorProfile = extraOne
        miscParams.watermark = extraTwo
        miscParams.outputName = extraThree

        // The preview flag is added only for this one launch and the switch is reset.
        if (forceDisplayFlag) {
            miscParams.preview = true
            forceDisplayFlag = false
        }
        PrintIntentHelper.setMiscParams(intent, miscParams)

        startActivityForResult(intent, flag)

        if (viewerMode == VIEWER_MODE_PHOTO) {
            finish()
        }
    }

    /**
     * Checks that every page is still readable, then sets up the toolbar and the gallery.
     */
    fun refreshGallery() {
        // Every page and source URI must still be readable; the first unreadable one shows
        // DIALOG_IMAGE_NOT_EXIST, whose dismissal finishes the activity, and nothing else is set
        // up.
        val target = pageUris
        if (target != null) {
            for (i in target.indices) {
                if (!MediaFiles.isReadable(contentResolver, target[i])) {
                    showDialog(DIALOG_IMAGE_NOT_EXIST)
                    return
                }
            }
        }

        val source = sourceUris
        if (source != null) {
            for (i in source.indices) {
                if (!MediaFiles.isReadable(contentResolver, source[i])) {
                    showDialog(DIALOG_IMAGE_NOT_EXIST)
                    return
                }
            }
        }

        // The toolbar title is reapplied on every call, so a title changed by loadViewerParams in
        // onNewIntent shows up here.
        val toolbar = findViewById<Toolbar>(R.id.toolbar_6b0)!!
        toolbar.setTitle(titleText)
        setSupportActionBar(toolbar)

        val root = rootView
        val pages = pageUris
        val label = sourceName
        val showBar = canPrint
        val holder = galleryHolder
        // The gallery is set up only when pages, label and root view all exist; otherwise the
        // holder keeps its earlier state. Each successful call builds a new adapter, listeners,
        // zoom state and overlay, so zoom and selection start over on every resume.
        if (pages != null && label != null && root != null) {
            holder.currentIndex = 0
            holder.uris = pages
            holder.sourceLabel = label

            // Over-scroll glow is turned off and gallery movement animations last 500 ms.
            val gallery = root.findViewById<Gallery>(R.id.gallery)!!
            holder.gallery = gallery
            gallery.overScrollMode = View.OVER_SCROLL_NEVER
            val adapter = holder.GalleryAdapter()
            holder.adapter = adapter
            gallery.adapter = adapter
            gallery.setAnimationDuration(500)

            holder.progressBar = root.findViewById(R.id.progress_bar)
            holder.leftPanel = findViewById(R.id.left_panel)
            holder.rightPanel = findViewById(R.id.right_panel)
            holder.leftButton = findViewById(R.id.left_button)
            holder.rightButton = findViewById(R.id.right_button)
            holder.rightArrow = findViewById(R.id.right_arrow)
            holder.leftArrow = findViewById(R.id.left_arrow)
            // The right arrow uses ViewClickDispatcher with selector 0 and the left arrow
            // ClickActionListener with selector 1, both on this holder.
            holder.rightArrow!!.setOnClickListener(ViewClickDispatcher(holder, 0))
            holder.leftArrow!!.setOnClickListener(ClickActionListener(holder, 1))

            gallery.onItemSelectedListener = ViewerItemSelectedListener(holder)
            gallery.onItemClickListener = ViewerItemClickListener(holder)

            // ViewerTouchListener reads this gesture state through holder.zoomState; tap counters
            // and times start at zero and no pinch is in progress.
            val zoomState = ZoomGesture()
            zoomState.lastTapTime = 0L
            zoomState.pointerId = 0
            zoomState.lastTapMillis = 0.0
            zoomState.zooming = false
            zoomState.pointerY = -1
            // -1 pointer positions and scaleStart -1 mean no touch is being tracked.
            zoomState.pointerX = -1
            zoomState.tapCount = 0
            zoomState.scaleStart = -1.0f
            zoomState.touched = false
            holder.zoomState = zoomState
            gallery.setOnTouchListener(ViewerTouchListener(holder))

            // The constructor already runs updateControls(KEEP_OR_UNKNOWN) and then zeroes
            // lastToggleTime, so this second call finds the controls visible, changes no
            // visibility and records the current time as the last toggle.
            val overlay = holder.ControlsOverlay(root, showBar)
            holder.overlay = overlay
            overlay.updateControls(KEEP_OR_UNKNOWN)
        }

        navigatingByKey = false
    }

    /**
     * Reads the notification flag from the result, shows the CPW dialog once after a successful
     * local print, and logs the finish event whenever the flag is set, including a flag kept from
     * an earlier result when data is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            hasNotification = data.getBooleanExtra("notification.flg", false)
        }
        if (requestCode == IMAGE_LOCAL && resultCode == RESULT_OK && showCpwDialog) {
            val dialog = NavigateToCpwDialog()
            val args = Bundle()
            args.putString("ACTION_ID", "DISMISS")
            dialog.arguments = args
            dialog.show(supportFragmentManager, "dialog_navigate_to_cpw")
            showCpwDialog = false
        }
        if (hasNotification) {
            AnalyticsLogger.logEvent("in_app_print_finish", null)
        }
    }

    /**
     * Requests a 32-bit RGBA window surface once the window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.window.setFormat(PixelFormat.RGBA_8888)
    }

    /**
     * Stops any zoom-out animation on the selected page; a null gallery or no selection throws and
     * is ignored.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        try {
            val pageView = galleryHolder.gallery!!.selectedView as GalleryHolder.PageView
            pageView.cancelAnimation()
        } catch (ex: Exception) {
        }
    }

    /**
     * Managed dialogs by id. The first three return a dialog that Activity caches for later
     * showDialog calls; the lost-task case shows a yes/no dialog directly and returns whatever the
     * superclass returned.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        var dialog = super.onCreateDialog(id)

        when (id) {
            DIALOG_IMAGE_NOT_EXIST -> {
                // The image-missing dialog finishes the activity however it is dismissed.
                return DialogUtils.createMessageDialog(this, null, getString(R.string.viewer_activity_message)).apply {
                    setOnDismissListener {
                        finish()
                    }
                }
            }
            DIALOG_PROC_ERROR -> {
                dialog = DialogUtils.createMessageDialog(this, getString(R.string.ij_printer_setup_network_setting_activity_message_4ec), getString(R.string.result_handler2_message_4dc))
            }
            DIALOG_CONFIRM_BACK -> {
                // Yes finishes the viewer, after which onDestroy removes the files marked for
                // deletion; No only closes the dialog.
                dialog = AlertDialogBuilder(this).setMessage(R.string.viewer_activity_message_5d1)
                    .setPositiveButton(R.string.dialog_positive, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            finish()
                        }
                    })
                    .setNegativeButton(R.string.dialog_negative, null).create()
            }
            DIALOG_CONFIRM_LOST_TASK -> {
                // The callback object finishes the activity from its unsupported() override.
                DialogUtils.showDefaultYesNo(
                    this,
                    object : TimeSource(3) {
                        override fun unsupported() {
                            finish()
                        }
                    },
                )
            }
        }

        return dialog
    }

    /**
     * The viewer menu is always inflated; the superclass adds its items only when hideDefaultMenu
     * is false, and true is always returned so the menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_viewer_activity, menu)

        if (!hideDefaultMenu) {
            super.onCreateOptionsMenu(menu)
        }
        return true
    }

    /**
     * The loader is stopped on every destroy, but files are removed only when the activity is
     * finishing, not when it is recreated after a configuration change.
     */
    override fun onDestroy() {
        super.onDestroy()

        previewLoader?.stop()

        if (!isFinishing) {
            return
        }

        if (deleteOnExit) {
            // Scan sessions delete all pages and the MHTML file together; exceptions from the
            // deletion are swallowed.
            if (fromScan) {
                try {
                    val uriList = ArrayList<Uri>()
                    val uris = pageUris
                    if (uris != null) {
                        uriList.addAll(uris)
                    }
                    val mhtml = mhtmlUri
                    if (mhtml != null) {
                        uriList.add(mhtml)
                    }
                    if (!uriList.isEmpty()) {
                        MediaFiles.deleteUris(uriList, contentResolver)
                    }
                } catch (ch: Exception) {
                    ch.toString()
                }
            } else {
                // Remove the temporary folder holding the document pages
                val uris = pageUris
                // Example: a first page path of /cache/job/page1.jpg gives /cache/job, which is
                // removed; a path without a slash is passed whole, and a null path is passed as
                // null.
                if (uris != null && !uris.isEmpty() && viewerMode == VIEWER_MODE_DOCUMENT) {
                    try {
                        var path = pageUris!![0].path
                        if (path != null) {
                            val index = path.lastIndexOf("/")
                            if (index >= 0) {
                                path = path.substring(0, index)
                            }
                        }
                        PrinterNameUtil.deleteTempDir(path)
                    } catch (ex: Exception) {
                        ex.toString()
                    }
                }
            }
        }

        // Independent of the block above: any source list whose first path lies under
        // AppStorage.tempDir is deleted when deleteOnExit is set.
        if (deleteOnExit) {
            val uris = sourceUris
            if (uris != null && uris.size > 0 && sourceUris!![0].path!!.contains(AppStorage.tempDir)) {
                try {
                    MediaFiles.deleteUris(uris, contentResolver)
                } catch (ch: Exception) {
                    ch.toString()
                }
            }
        }

        // For local sources the file named by the first source's last path segment is removed from
        // the download directory context's files folder, whether or not deleteOnExit is set.
        val uris = sourceUris
        if (uris != null && isLocalSource) {
            val fileName = uris[0].lastPathSegment
            if (fileName != null) {
                val p0 = viewModel
                val downloadDirectory = p0.cpcContentsHolder.repository
                val downloadFile = File(downloadDirectory.context.filesDir, fileName)
                if (downloadFile.exists()) {
                    downloadFile.delete()
                }
            }
        }
    }

    /**
     * setIntent makes later getIntent calls see the new extras. The viewer is reloaded only when
     * both "params.VIEWER" and "extra_mhtml" are present; the CV tool operation is handled in
     * either case.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)

        needsRefresh = false

        val has = intent.hasExtra("params.VIEWER")
        val hasMhtml = intent.hasExtra("extra_mhtml")
        if (has && hasMhtml) {
            loadViewerParams(intent)

            val viewerParcel: Parcelable? = intent.getParcelableExtra("params.VIEWER")
            val params = viewerParcel as? UriListParcelable ?: UriListParcelable()

            val extra: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extra = androidx.appcompat.app.MhtmlExtraReader.getMhtmlExtra(intent) as Uri?
            } else {
                extra = intent.getParcelableExtra<Uri>("extra_mhtml")
            }
            mhtmlUri = extra

            // The view model is updated field by field because its factory arguments only applied
            // when it was first created.
            val p0 = viewModel
            val data = params.data
            p0.documentName = data.subtitle
            p0.mhtmlUri = extra
            p0.selectedUris = data.uris

            // refreshGallery rebuilds the gallery for the new pages and invalidateOptionsMenu
            // re-runs onPrepareOptionsMenu so the item visibility follows the new flags.
            refreshGallery()
            invalidateOptionsMenu()

            viewModel.refreshCvCatalogState(fromScan)
        }

        handleMidaNixOperation(intent)
    }

    /**
     * Share, delete and mail build a dialog through ShareHelper from the first source's MIME type
     * and whether there are several sources; a null dialog still consumes the tap. Share acts when
     * its dialog closes, delete acts when its dialog closes confirmed, and mail installs its own
     * button handling once shown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        if (itemId != R.id.action_share && itemId != R.id.action_delete && itemId != R.id.action_mail) {
            return super.onOptionsItemSelected(item)
        }

        val mimeType = MediaFiles.getMimeType(contentResolver, sourceUris!![0])
        val dialog = shareHelper.createDialog(this, itemId, mimeType, sourceUris!!.size > 1) ?: return true

        if (itemId == R.id.action_share) {
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface) {
                    try {
                        if (sourceUris!!.size != 1) {
                            galleryHolder.gallery!!.selectedItemPosition
                        }

                        // The share intent is built from all source URIs; a null intent ends the
                        // action quietly, and any exception shows DIALOG_PROC_ERROR.
                        val shareIntent = shareHelper.buildIntent(sourceUris)
                        if (shareIntent != null) {
                            val miscParcel: Parcelable? = getIntent().getParcelableExtra("params.MISC")
                            val options = miscParcel as? JobOptions ?: JobOptions()
                            if (options.launchSource == 1) {
                                val tracker = analytics!!
                                tracker.recordAction(ANA_SCAN_RESULT_SHARE)
                                tracker.initStorage()
                            }

                            val flags = OptionFlags()
                            flags.showHidden = true
                            flags.sortByDate = true
                            openIntentWithOptions(shareIntent, flags, ACTIVITY_NAME)
                        }
                    } catch (ex: Exception) {
                        ex.toString()
                        showDialog(DIALOG_PROC_ERROR)
                    }
                }
            })
        } else if (itemId == R.id.action_delete) {
            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialogInterface: DialogInterface) {
                    // The delete service runs only if the dialog left DialogUtils.confirmed set,
                    // and receives the full source list and the package name.
                    if (DialogUtils.confirmed) {
                        val intent = Intent(this@ViewerActivity, DeleteFileService::class.java)
                        intent.putExtra("params.PARAMS_URI_LIST", sourceUris)
                        intent.putExtra("params.PACKAGE_NAME", ServerUrls.getPackageName())
                        startService(intent)
                    }
                }
            })
        } else {
            dialog.setOnShowListener(DialogShowListener(this, dialog))
        }

        dialog.show()
        return true
    }

    /**
     * Unregistering here pairs with the registration in onResume; clearing the fields lets the
     * next resume register fresh receivers.
     */
    override fun onPause() {
        super.onPause()

        val pause = jobReceiver
        if (pause != null) {
            unregisterReceiver(pause)
            jobReceiver = null
        }

        val media = mediaReceiver
        if (media != null) {
            unregisterReceiver(media)
            mediaReceiver = null
        }
    }

    /**
     * Share follows canSave, delete is hidden on Android Q and later, and mail is hidden for local
     * sources. canShare is forced false for an IjPrinter or when CountryStatusMessages reports out
     * of service, and only a later loadViewerParams sets it again.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val share = menu.findItem(R.id.action_share)
        if (share != null) {
            share.setVisible(canSave)
        }

        val delete = menu.findItem(R.id.action_delete)
        if (delete != null) {
            delete.setVisible(if (SettingsIntents.isAndroidQOrLater()) false else canSave)
        }

        if (printerManager.currentPrinter is IjPrinter || CountryStatusMessages.isOutOfService()) {
            canShare = false
        }

        val mail = menu.findItem(R.id.action_mail)
        if (mail != null) {
            mail.setVisible(if (isLocalSource) false else canShare)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * refreshGallery runs on every resume, so files removed while the viewer was in the background
     * are found before anything is drawn.
     */
    override fun onResume() {
        super.onResume()

        refreshGallery()

        val jobFilter = IntentFilter()
        jobFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.START_PROC")
        jobFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.FAILED")
        jobFilter.addAction("jp.co.fenrovex.bsd.android.pps.intent.END_PROC")
        val receiver = ProcessReceiver()
        jobReceiver = receiver
        // From API 33 the receiver is registered as not exported, so only broadcasts sent within
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, jobFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, jobFilter)
        }

        val mediaFilter = IntentFilter()
        mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED)
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
        // Media scanner and unmount broadcasts carry a file URI as data, so the filter needs the
        // "file" scheme to match them.
        mediaFilter.addDataScheme(URI_SCHEME_FILE)

        if (needsRefresh) {
            val sessionId = PrintSettingsStore.getSessionId()
            viewModel.deleteSmartDriver(sessionId)
            needsRefresh = false
        }

        // A finished media scan or an unmounted volume re-runs refreshGallery, which closes the
        // viewer if pages are gone.
        val media = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val action = intent.action
                if (action == Intent.ACTION_MEDIA_SCANNER_FINISHED || action == Intent.ACTION_MEDIA_UNMOUNTED) {
                    refreshGallery()
                }
            }
        }
        mediaReceiver = media

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(media, mediaFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(media, mediaFilter)
        }
    }

    /**
     * Consumes trackball moves once the gallery and overlay exist. Mostly horizontal moves fling
     * with velocity widthPixels × 2 / scaledDensity in the move's direction; example: width 1080
     * and scaledDensity 3 give ±720. Upward moves focus the gallery and downward moves focus the
     * print button when it is visible.
     */
    override fun onTrackballEvent(event: MotionEvent): Boolean {
        val holder = galleryHolder

        val gallery = holder.gallery
        val target: View? = holder.overlay?.focusTarget

        return if (gallery != null && target != null && event.action == MotionEvent.ACTION_MOVE) {
            // Horizontal movement flings the gallery; vertical movement moves the focus
            if (Math.abs(event.x) > Math.abs(event.y) * 1.1) {
                gallery.requestFocus()

                val screen = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(screen)

                val unit = 2.0f / screen.scaledDensity
                val direction = if (event.x < 0.0f) unit * -1.0f else unit

                gallery.onFling(null, event, screen.widthPixels * direction, 0.0f)
            } else if (event.y < 0.0f) {
                gallery.requestFocus()
            } else if (target.visibility == View.VISIBLE) {
                target.requestFocus()
            }

            true
        } else {
            false
        }
    }

    /**
     * Receives progress updates from the print spooler and dismisses
     * the activity when the job completes or fails.
     */
    inner class ProcessReceiver : BroadcastReceiver() {

        /**
         * START_PROC shows the wait dialog; FAILED and END_PROC dismiss it if showing and finish
         * the activity, and END_PROC first shows a toast.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            val started = action == "jp.co.fenrovex.bsd.android.pps.intent.START_PROC"
            if (started) {
                waitDialog.show()
            } else if (action == "jp.co.fenrovex.bsd.android.pps.intent.FAILED" ||
                action == "jp.co.fenrovex.bsd.android.pps.intent.END_PROC"
            ) {
                if (action == "jp.co.fenrovex.bsd.android.pps.intent.END_PROC") {
                    UiUtils.showToast(this@ViewerActivity, getString(R.string.viewer_activity_toast))
                }

                if (waitDialog.isShowing()) {
                    DialogUtils.dismissSafely(waitDialog)
                }
                finish()
            }
        }
    }

    /**
     * Stores the dismissal flag under the tooltip key, so showTooltip returns early afterwards,
     * and hides the banner.
     */
    private class TooltipDismissListener(
        private val prefs: PrefsStoreThree,
        private val bannerContainer: FrameLayout,
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            prefs.put(true, KEY_IS_DISMISSED_CV_WEB_LAYOUT_TOOLTIP)
            bannerContainer.visibility = View.GONE
        }
    }

    /**
     * Setting click listeners on the buttons after the dialog is shown replaces AlertDialog's
     * default handling, so the dialog closes only when these listeners call dismiss.
     */
    private inner class DialogShowListener(private val activity: ViewerActivity, private val dialog: AlertDialog) : DialogInterface.OnShowListener {
        override fun onShow(dialogInterface: DialogInterface) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ConfirmClickListener(this))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(CancelClickListener(this))
        }

        private inner class ConfirmClickListener(private val showListener: DialogShowListener) : View.OnClickListener {

            /**
             * Copies the viewer intent and routes it to RemoteFileConverterActivity, or for
             * PrinterDeviceInfo and PrintServerDeviceInfo to MainActivity on the local preview
             * screen, then starts it and finishes the viewer unless the size check stops it.
             */
            override fun onClick(v: View) {
                this.showListener.dialog.dismiss()
                val activity = this.showListener.activity

                val intent = PrintIntentHelper.copyIntent(activity.intent)

                val printer = activity.printerManager.currentPrinter
                if (printer !is PrinterDeviceInfo && printer !is PrintServerDeviceInfo) {
                    intent.setClass(activity, RemoteFileConverterActivity::class.java)
                } else {
                    intent.setClass(activity, MainActivity::class.java)
                    intent.putExtra("next_fragment", ScreenRouter.ScreenType.SCN007_PREVIEW_LOCAL)
                }

                // Files larger than 20 MB cannot be sent for conversion
                val originImage: Uri? = PrintIntentHelper.getPrintParams(intent).imageUri
                if (originImage != null) {
                    var stream: InputStream? = null

                    try {
                        stream = activity.contentResolver.openInputStream(originImage)
                        // 20971520 bytes is 20 × 1024 × 1024; when exceeded a message is shown and
                        // the viewer stays open. A failure to open or read the stream is ignored
                        // and the conversion goes ahead.
                        if (RemoteFileConverterActivity.exceedsBytes(stream!!, 20971520L)) {
                            AlertDialogBuilder(activity)
                                .setMessage(activity.getString(R.string.viewer_activity_message_5c9, 20L))
                                .setPositiveButton(R.string.dialog_ok, null).show()
                            return
                        }
                    } catch (ex: Exception) {
                        ex.toString()
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close()
                            } catch (ioe: IOException) {
                                ioe.toString()
                            }
                        }
                    }
                }

                // Clearing deleteOnExit makes onDestroy leave the temporary source files in place
                // for the started activity.
                val uris = activity.sourceUris
                if (uris != null && uris.size > 0 && activity.sourceUris!![0].path!!.contains(AppStorage.tempDir)) {
                    activity.deleteOnExit = false
                }
                activity.startActivity(intent)
                activity.finish()
            }
        }

        private inner class CancelClickListener(private val showListener: DialogShowListener) : View.OnClickListener {

            override fun onClick(v: View) {
                this.showListener.dialog.dismiss()
            }
        }
    }

    /**
     * Holds references and methods used by the gallery view.
     */
    inner class GalleryHolder {

        /**
         * Holds the gallery, its adapter, the page list and the overlay views; refreshGallery
         * fills these fields, and the inner overlay, adapter and PageView classes read them
         * through this holder.
         */
        @JvmField val activity: ViewerActivity = this@ViewerActivity
        @JvmField var gallery: Gallery? = null
        var adapter: GalleryAdapter? = null
        lateinit var uris: ArrayList<Uri>
        lateinit var sourceLabel: String
        lateinit var zoomState: ZoomGesture
        var progressBar: ProgressBar? = null

        @JvmField var leftPanel: LinearLayout? = null
        @JvmField var rightPanel: LinearLayout? = null
        @JvmField var leftButton: Button? = null
        @JvmField var rightButton: Button? = null
        @JvmField var leftArrow: ImageView? = null
        @JvmField var rightArrow: ImageView? = null
        @JvmField var currentIndex = 0
        @JvmField var overlay: ControlsOverlay? = null

        /**
         * Manages the overlay controls (buttons, labels, zoom) on top of the gallery.
         */
        inner class ControlsOverlay(
            layout: View,
            val alignLeft: Boolean,
        ) {

            lateinit var fadeInAnim: AlphaAnimation
            lateinit var fadeOutAnim: AlphaAnimation
            /**
             * True after the controls were shown and false after they were hidden in favour of the
             * zoom buttons.
             */
            @JvmField var controlsVisible: Boolean = false
            val controlsLayout: ConstraintLayout
            val bottomBar: LinearLayout
            val focusTarget: View
            val counterText: TextView?
            val zoomControls: ZoomControls
            val pageText: TextView
            /**
             * Wall-clock milliseconds of the last updateControls call; 0 makes the next fade run
             * over its full range.
             */
            var lastToggleTime: Double = 0.0

            /**
             * Finds the overlay views, sets the bottom bar and counter from alignLeft, wires the
             * print button and zoom buttons, then shows the controls. counterText may be null, but
             * it is only touched after the CV tool session has started.
             */
            init {
                controlsLayout = layout.findViewById<ConstraintLayout>(R.id.controls_layout)!!
                bottomBar = this@ViewerActivity.findViewById<LinearLayout>(R.id.bottom_bar)!!
                focusTarget = bottomBar.findViewById<View>(R.id.next_button)!!
                counterText = this@ViewerActivity.findViewById(R.id.counter_text)

                printerManager.currentPrinter

                if (!alignLeft) {
                    setViewVisible(bottomBar, false)
                    setCounterVisible(false)
                } else {
                    setViewVisible(bottomBar, true)
                    setCounterVisible(true)
                }

                // A tap on the print button opens the range dialog unless the selected page is
                // animating; errors from a missing selection are ignored.
                focusTarget.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        try {
                            val view = this@GalleryHolder.gallery!!.selectedView as PageView
                            if (view.isAnimating()) {
                                return
                            }
                            this@ViewerActivity.showPrintRangeDialog()
                        } catch (ex: Exception) {
                        }
                    }
                })

                zoomControls = layout.findViewById<ZoomControls>(R.id.zoom_controls)!!
                zoomControls.setVisibility(View.GONE)
                zoomControls.setEnabled(false)

                // Zoom-in adds one level up to a cap of 4 and only on a fully loaded bitmap;
                // example: level 3.5 becomes 4.5 and is clamped to 4. At level 4 nothing happens.
                zoomControls.setOnZoomInClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val currentGallery = this@GalleryHolder.gallery
                        if (currentGallery != null && zoomControls.visibility != View.GONE) {
                            try {
                                val view = currentGallery.selectedView as PageView
                                if (!view.isAnimating() && view.bitmap != null && !view.loading) {
                                    val level = view.zoomLevel
                                    if (!(level >= 4.0f)) {
                                        view.zoomLevel = level + 1.0f
                                        if (view.zoomLevel >= 4.0f) {
                                            view.zoomLevel = 4.0f
                                        }
                                        view.applyZoom()
                                    }
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    }
                })

                // Zoom-out lowers the level by 1 with a floor of 1 through zoomOutStep, unless an
                // animation is running.
                zoomControls.setOnZoomOutClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val currentGallery = this@GalleryHolder.gallery
                        if (currentGallery != null && zoomControls.visibility != View.GONE) {
                            try {
                                val view = currentGallery.selectedView as PageView
                                if (!view.isAnimating()) {
                                    view.zoomOutStep(1.0f)
                                }
                            } catch (ex: Exception) {
                            }
                        }
                    }
                })

                pageText = layout.findViewById<TextView>(R.id.page_text)!!
                pageText.setGravity(if (alignLeft) Gravity.LEFT or Gravity.CENTER_VERTICAL else Gravity.CENTER)
                updateControls(KEEP_OR_UNKNOWN)
                lastToggleTime = 0.0
            }

            /**
             * Shows or hides the overlay controls, fading from the point the last change reached.
             */
            fun updateControls(i: Int) {
                // Fades start from the point the last change reached. Example: 0.3 s after the
                // last toggle the fade-in runs from alpha 0.7 and the fade-out from 0.3; after
                // more than one second they run fully, 0→1 and 1→0.
                var elapsed = ((System.currentTimeMillis() - lastToggleTime) / 1000.0).toFloat()
                fadeInAnim = AlphaAnimation(if (elapsed > 1.0f) 0.0f else 1.0f - elapsed, 1.0f)
                fadeInAnim.setDuration(1000L)
                fadeInAnim.setFillAfter(true)

                elapsed = ((System.currentTimeMillis() - lastToggleTime) / 1000.0).toFloat()
                fadeOutAnim = AlphaAnimation(if (!(elapsed > 1.0f)) elapsed else 1.0f, 0.0f)
                fadeOutAnim.setDuration(1000L)
                fadeOutAnim.setFillAfter(true)

                // KEEP_OR_UNKNOWN shows the controls and hides the zoom buttons only if the
                // controls are gone; CTRL_SHOW hides the controls and shows the zoom buttons; any
                // other value toggles between the two states based on the controls layout's
                // visibility.
                if (i == KEEP_OR_UNKNOWN) {
                    if (controlsLayout.visibility == View.GONE) {
                        showControls()
                        zoomControls.setAnimation(fadeOutAnim)
                        zoomControls.setVisibility(View.GONE)
                        zoomControls.setEnabled(false)
                    }
                    controlsVisible = true
                } else if (i == CTRL_SHOW) {
                    hideControls()
                    zoomControls.setAnimation(fadeInAnim)
                    zoomControls.setVisibility(View.VISIBLE)
                    zoomControls.setEnabled(true)
                    controlsVisible = false
                } else if (controlsLayout.visibility == View.GONE) {
                    showControls()
                    zoomControls.setAnimation(fadeOutAnim)
                    zoomControls.setVisibility(View.GONE)
                    zoomControls.setEnabled(false)
                    controlsVisible = true
                } else {
                    hideControls()
                    zoomControls.setAnimation(fadeInAnim)
                    zoomControls.setVisibility(View.VISIBLE)
                    zoomControls.setEnabled(true)
                    controlsVisible = false
                }

                lastToggleTime = System.currentTimeMillis().toDouble()
            }

            /**
             * Shows or hides the counter text while a CV tool session is running.
             */
            fun setCounterVisible(z: Boolean) {
                // The counter is changed only after the view model reports a started session;
                // otherwise the call does nothing.
                if (viewModel.sessionStarted) {
                    setViewVisible(counterText, z)
                }
            }

            /**
             * Sets visibility and enabled state together; a null view throws
             * IllegalArgumentException.
             */
            fun setViewVisible(view: View?, z: Boolean) {
                if (view == null) {
                    throw IllegalArgumentException("")
                }
                if (z) {
                    view.setVisibility(View.VISIBLE)
                } else {
                    view.setVisibility(View.GONE)
                }
                view.setEnabled(z)
            }

            /**
             * Hides the controls; the bottom bar and counter follow only in left-aligned layout,
             * and the side buttons only in photo mode with the default menu hidden.
             */
            fun hideControls() {
                controlsLayout.setAnimation(fadeOutAnim)
                controlsLayout.setVisibility(View.GONE)
                if (alignLeft) {
                    setViewVisible(bottomBar, false)
                    setCounterVisible(false)
                }

                if (hideDefaultMenu && viewerMode == VIEWER_MODE_PHOTO) {
                    setViewVisible(this@GalleryHolder.rightButton, false)
                    setViewVisible(this@GalleryHolder.leftButton, false)
                }
            }

            fun showControls() {
                controlsLayout.setAnimation(fadeInAnim)
                controlsLayout.setVisibility(View.VISIBLE)
                if (alignLeft) {
                    setViewVisible(bottomBar, true)
                    setCounterVisible(true)
                }

                if (hideDefaultMenu && viewerMode == VIEWER_MODE_PHOTO) {
                    setViewVisible(this@GalleryHolder.rightButton, true)
                    setViewVisible(this@GalleryHolder.leftButton, true)
                }
            }
        }

        /**
         * Adapter that creates PageView items for the gallery.
         */
        inner class GalleryAdapter : BaseAdapter() {

            /**
             * One gallery item per page URI; item and id are the position itself.
             */
            override fun getCount(): Int {
                return uris.size
            }

            override fun getItem(position: Int): Any {
                return position
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            /**
             * A recycled view is returned as it is; only a new PageView takes the requested
             * position.
             */
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return convertView ?: PageView(this@ViewerActivity, position)
            }
        }

        /**
         * Custom surface view that renders a single page bitmap within the gallery.
         */
        inner class PageView(
            activity: ViewerActivity,
            val pageIndex: Int,
        ) : SurfaceView(activity), SurfaceHolder.Callback {

            /**
             * Drawing state: viewRect is the whole scaled bitmap in screen coordinates and may
             * extend beyond the screen, dstRect its visible part, srcRect the matching bitmap
             * region, and panRect the viewRect saved when a gesture starts. The drawn scale is
             * fitScale × zoomLevel × baseScale.
             */
            @JvmField val holder: GalleryHolder = this@GalleryHolder
            @JvmField var screenWidth: Int = 0
            @JvmField var screenHeight: Int = 0
            var surfaceHolder: SurfaceHolder? = null
            @JvmField var bitmap: Bitmap? = null
            @JvmField var zoomLevel: Float = 0.0f
            @JvmField var baseScale: Float = 0.0f

            // The scale factor calculated to fit the image within the screen
            var fitScale: Float = 0.0f
            @JvmField var srcRect: Rect? = null
            @JvmField var dstRect: Rect? = null
            @JvmField var panRect: Rect? = null
            @JvmField var viewRect: Rect? = null
            /**
             * panX and panY are set to zero by resetState.
             */
            @JvmField var panX: Int = 0
            @JvmField var panY: Int = 0
            /**
             * Fractions 0..1 of the touch point within viewRect, set by setPanStart and used by
             * refreshViewport to keep that point in place while scaling.
             */
            var anchorX: Float = 0.0f
            var anchorY: Float = 0.0f
            /**
             * True until a full bitmap comes from the loader cache; zoom, pan and drawing changes
             * are refused while it is set.
             */
            @JvmField var loading: Boolean = true
            @JvmField var animHandler: Handler? = null
            @JvmField var panOffset: PanOffset? = null
            @JvmField var animating: Boolean = false
            var stepSize: Float = 0.0f
            var animRunning: Boolean = false
            @JvmField var pendingSteps: Int = 0

            /**
             * Shift that brings the page back inside the screen.
             */
            inner class PanOffset(@JvmField val shiftX: Int, @JvmField val shiftY: Int) {
                /**
                 * Splits each shift into 12 equal integer steps plus a remainder; example: 30
                 * gives step 2 and remainder 6, and -30 gives -2 and -6 because integer division
                 * truncates toward zero.
                 */
                @JvmField val stepX: Int = shiftX / 12
                @JvmField val stepY: Int = shiftY / 12
                @JvmField val remainderX: Int = shiftX - stepX * 12
                @JvmField val remainderY: Int = shiftY - stepY * 12
            }

            init {
                // Registers for surface callbacks; screen sizes stay 0 until surfaceChanged
                // measures the canvas, and drawing is skipped until then.
                getHolder().addCallback(this)
                surfaceHolder = null
                screenHeight = 0
                screenWidth = 0
                loading = true
                resetState()
            }

            /**
             * Zooms back out to the fitted size in six animated steps.
             */
            fun startZoomAnimation() {
                // The handler checks animRunning before each message, so cancelAnimation stops it.
                // Example: zoomLevel 3 and baseScale 1 give stepSize 2 and moveStep about 0.33;
                // six steps 13 ms apart bring the level to about 1, then message 2 does a last
                // step, which zoomOutStep clamps at 1, and ends the run.
                try {
                    if (isAnimating()) {
                        return
                    }

                    // The amount to remove is read before cancelAnimation clears any earlier run,
                    // and the new handler fixes moveStep from it when created.
                    stepSize = get_Scale() - 1.0f
                    cancelAnimation()
                    val handler = object : Handler() {
                        var stepCounter: Int = 0
                        val moveStep = stepSize / 6.0f

                        override fun dispatchMessage(msg: Message) {
                            if (!animRunning) {
                                return
                            }

                            val what = msg.what
                            if (what == 1) {
                                if (stepCounter >= 6) {
                                    animHandler!!.sendEmptyMessageDelayed(2, 13L)
                                    return
                                }
                                zoomOutStep(moveStep)
                                animHandler!!.sendEmptyMessageDelayed(1, 13L)
                                stepCounter++
                            } else if (what == 2) {
                                zoomOutStep(moveStep)
                                animRunning = false
                            } else {
                                super.dispatchMessage(msg)
                            }
                        }
                    }
                    animHandler = handler
                    animRunning = true
                    handler.sendEmptyMessage(1)
                } catch (e: Exception) {
                }
            }

            /**
             * Computes horizontal and vertical shifts that keep the page within view.
             */
            fun computePanOffset(): PanOffset? {
                // Per axis, a rect narrower than the screen is centred, one whose leading edge is
                // inside the screen is moved to the edge, and one overhanging the leading edge is
                // pulled in only if its trailing edge is inside. Example: screen 1000, width 600,
                // left 300 gives 200 − 300 = −100; width 1500, left −700 gives right edge 800 and
                // shift 200.
                try {
                    val rect = viewRect ?: return null

                    val shiftX: Int
                    if (rect.width() < screenWidth) {
                        shiftX = (screenWidth - rect.width()) / 2 - rect.left
                    } else if (rect.left >= 0) {
                        shiftX = rect.left * -1
                    } else {
                        val right = rect.width() + rect.left
                        shiftX = if (screenWidth < right) 0 else screenWidth - right
                    }

                    val shiftY: Int
                    if (rect.height() < screenHeight) {
                        shiftY = (screenHeight - rect.height()) / 2 - rect.top
                    } else if (rect.top >= 0) {
                        shiftY = rect.top * -1
                    } else {
                        val bottom = rect.height() + rect.top
                        shiftY = if (screenHeight < bottom) 0 else screenHeight - bottom
                    }

                    return PanOffset(shiftX, shiftY)
                } catch (e: Exception) {
                    // Any exception yields a zero shift, which applyPan treats as nothing to move.
                    return PanOffset(0, 0)
                }
            }

            /**
             * Applies the pan offset and redraws the bitmap.
             */
            fun applyPan() {
                // Moves viewRect by the whole offset at once and recomputes the source rect before
                // drawing; with a zero offset it only redraws. The offset is kept in panOffset.
                try {
                    val current = viewRect ?: return

                    val offset = computePanOffset()
                    panOffset = offset
                    if (offset == null) {
                        return
                    }

                    if (offset.shiftX == 0 && offset.shiftY == 0) {
                        drawBitmap()
                        return
                    }

                    viewRect =
                        Rect(
                            current.left + offset.shiftX,
                            current.top + offset.shiftY,
                            current.right + offset.shiftX,
                            current.bottom + offset.shiftY,
                        )
                    updateSourceRect()
                    drawBitmap()
                } catch (e: Exception) {
                }
            }

            /**
             * Clips the view rect to the screen and derives the matching bitmap region.
             */
            fun updateSourceRect() {
                // Clips viewRect to the top-left of the screen and caps the size at the screen
                // size, then maps the visible part back into bitmap pixels. Example: screen width
                // 1000, left −200, width 1500 give offsetX 200, dst 0..1000; with fitScale 0.5 and
                // scale 2 the factor is 1, so src is 200..1200.
                try {
                    val rect = viewRect ?: return

                    var width = rect.width().toFloat()
                    var height = rect.height().toFloat()
                    var left = rect.left.toFloat()
                    var top = rect.top.toFloat()
                    var offsetY = 0.0f
                    val offsetX: Float
                    if (left < 0.0f) {
                        offsetX = left * -1.0f
                        if (width >= screenWidth) {
                            width = screenWidth.toFloat()
                        } else {
                            width += left
                        }
                        left = 0.0f
                    } else {
                        offsetX = 0.0f
                    }
                    if (rect.width() > screenWidth) {
                        width = screenWidth.toFloat()
                    }

                    if (top < 0.0f) {
                        offsetY = -1.0f * top
                        if (height >= screenHeight) {
                            height = screenHeight.toFloat()
                        } else {
                            height += top
                        }
                        top = 0.0f
                    }
                    if (rect.height() > screenHeight) {
                        height = screenHeight.toFloat()
                    }

                    dstRect =
                        Rect(
                            left.toInt(),
                            top.toInt(),
                            (left + width).toInt(),
                            (top + height).toInt(),
                        )

                    // Converts screen pixels to bitmap pixels by dividing by the drawn scale
                    // fitScale × zoomLevel × baseScale.
                    val scale = 1.0f / (fitScale * get_Scale())
                    val srcX = offsetX * scale
                    val srcY = offsetY * scale
                    srcRect =
                        Rect(
                            srcX.toInt(),
                            srcY.toInt(),
                            (width * scale + srcX).toInt(),
                            (height * scale + srcY).toInt(),
                        )
                } catch (e: Exception) {
                }
            }

            /**
             * Cancels any pending zoom animation.
             */
            fun cancelAnimation() {
                // Clears both running flags and removes both step and finish messages, so a queued
                // message cannot restart the animation.
                try {
                    val handler = animHandler
                    if (handler != null) {
                        animRunning = false
                        animating = false
                        handler.removeMessages(1)
                        animHandler!!.removeMessages(2)
                    }
                } catch (e: Exception) {
                }
            }

            /**
             * Whether a zoom animation is in progress.
             */
            fun isAnimating(): Boolean {
                try {
                    return animating || animRunning
                } catch (e: Exception) {
                }
                return false
            }

            /**
             * Resets the zoom/pan state to defaults.
             */
            fun resetState() {
                // Back to the fitted view: scales become 1 and every rect null, so the next
                // fitBitmap centres the page again.
                try {
                    viewRect = null
                    panRect = null
                    dstRect = null
                    srcRect = null
                    panY = 0
                    panX = 0
                    fitScale = 1.0f
                    baseScale = 1.0f
                    zoomLevel = 1.0f
                } catch (e: Exception) {
                }
            }

            /**
             * Effective scale = zoom level times base scale.
             */
            fun get_Scale(): Float {
                val level: Float
                val base: Float
                try {
                    level = zoomLevel
                    base = baseScale
                } catch (e: Exception) {
                    return 1.0f
                }
                return level * base
            }

            fun get_ScreenHeight(): Int {
                try {
                    return screenHeight
                } catch (e: Exception) {
                    return -1
                }
            }

            fun get_ScreenWidth(): Int {
                try {
                    return screenWidth
                } catch (e: Exception) {
                    return -1
                }
            }

            /**
             * Returns the page bitmap, a placeholder or a thumbnail while the full image is being loaded.
             */
            fun loadBitmap(index: Int): Bitmap? {
                // The page counts as loading until a full bitmap is found in the loader cache.
                try {
                    loading = true
                } catch (ex: Exception) {
                    return null
                }

                try {
                    val loader = previewLoader
                    var result: Bitmap?
                    if (loader != null) {
                        result = loader.getCachedBitmap(index)
                        if (result != null) {
                            loading = false
                        } else {
                            loader.enqueue(index, screenWidth, screenHeight, 3)

                            if (viewerMode == VIEWER_MODE_DOCUMENT) {
                                val placeholder = Bitmap.createBitmap(200, 287, Bitmap.Config.RGB_565)
                                placeholder.eraseColor(Color.argb(60, 255, 255, 255))
                                result = placeholder
                            } else {
                                val uris = loader.uris
                                val pageCount = uris?.size ?: 0
                                if (pageCount > 1) {
                                    if (loader.legacy) {
                                        result = loader.loadBitmap(index, screenWidth / 5, screenHeight / 5)
                                    } else {
                                        val contentWidth = screenWidth / 5
                                        val contentHeight = screenHeight / 5
                                        val loaderUris = loader.uris
                                        result = if (loaderUris != null && loader.activity != null && loaderUris.size > index) {
                                            decodeOrCached(loader, index, contentWidth, contentHeight)
                                        } else {
                                            null
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        result = null
                    }

                    if (result == null) {
                        progressBar!!.setVisibility(View.VISIBLE)
                    } else {
                        progressBar!!.setVisibility(View.GONE)
                    }
                    return result
                } catch (ex: Exception) {
                }
                return null
            }

            /**
             * Returns a cached thumbnail if available, otherwise loads a new one.
             * Falls back to a resource bitmap on out-of-memory.
             */
            private fun decodeOrCached(loader: BitmapLoadTask, index: Int, w: Int, h: Int): Bitmap? {
                // The cache holds references that can be cleared, so a null from get() leads to a
                // new decode that is cached again. On OutOfMemoryError a GC is requested and the
                // platform ic_delete drawable is shown instead; other exceptions give null.
                var result: Bitmap? = null
                try {
                    val ref = loader.cache[index]
                    result = ref?.get()
                    if (result == null) {
                        result = loader.decodeAndCache(index, w, h)
                    }
                } catch (ex: OutOfMemoryError) {
                    ex.toString()
                    System.gc()
                    result = BitmapFactory.decodeResource(loader.activity!!.resources, android.R.drawable.ic_delete)
                } catch (ex: Exception) {
                    result = null
                    ex.toString()
                }
                return result
            }

            /**
             * Recalculates the viewport rect from the pan rect and base scale, then redraws.
             */
            fun refreshViewport() {
                // Rebuilds viewRect from the gesture's starting rect so the anchored point stays
                // fixed. Example: panRect left 100 and width 400, anchorX 0.5, baseScale 1.5 give
                // left 100 − 0.5 × 400 × 0.5 = 0; with the new width 600, the anchor is at 0 + 300
                // = 300, where it was at the start.
                try {
                    val bmp = bitmap
                    val pan = panRect
                    if (bmp != null && pan != null) {
                        if (loading) {
                            return
                        }

                        val width = (bmp.width * fitScale * get_Scale()).toInt().toFloat()
                        val height = (bmp.height * fitScale * get_Scale()).toInt().toFloat()
                        val left = pan.left - (baseScale - 1.0f) * pan.width() * anchorX
                        val top = pan.top - (baseScale - 1.0f) * pan.height() * anchorY

                        viewRect =
                            Rect(
                                left.toInt(),
                                top.toInt(),
                                (width + left).toInt(),
                                (height + top).toInt(),
                            )
                        updateSourceRect()
                        drawBitmap()
                    }
                } catch (e: Exception) {
                }
            }

            /**
             * Records a touch position as the anchor for zoom translations.
             */
            fun setPanStart(touchX: Int, touchY: Int): Boolean {
                // The touch point is clamped into viewRect before the anchor fractions are taken;
                // example: rect 100..500 and touch x 50 give x 100 and anchorX 0. Returns false
                // without a bitmap, rects, or while loading.
                var x = touchX
                var y = touchY
                try {
                    if (bitmap != null) {
                        val rect = viewRect
                        if (rect != null && dstRect != null) {
                            if (loading) {
                                return false
                            }

                            val left = rect.left
                            if (left > x) {
                                x = left
                            } else if (rect.right < x) {
                                x = rect.right
                            }
                            val offsetX = x - left

                            val top = rect.top
                            if (top > y) {
                                y = top
                            } else if (rect.bottom < y) {
                                y = rect.bottom
                            }
                            val offsetY = y - top

                            anchorX = offsetX.toFloat() / rect.width()
                            anchorY = offsetY.toFloat() / rect.height()
                            panRect = Rect(rect.left, rect.top, rect.right, rect.bottom)

                            return true
                        }
                    }
                } catch (e: Exception) {
                }
                return false
            }

            /**
             * Draws the current bitmap region to the surface canvas.
             */
            fun drawBitmap() {
                try {
                    val currentHolder = surfaceHolder ?: return
                    val bmp = bitmap ?: return

                    // Drawing needs a bitmap with positive size, both rects and a measured
                    // surface; a null canvas from lockCanvas skips the frame.
                    if (bmp.width > 0 && bmp.height > 0 && srcRect != null && dstRect != null && screenWidth > 0 && screenHeight > 0) {
                        val canvas = currentHolder.lockCanvas() ?: return

                        val intent = this@ViewerActivity.intent
                        val miscParcel: Parcelable? = intent.getParcelableExtra("params.MISC")
                        val options = miscParcel as? JobOptions ?: JobOptions()
                        // Scan results are shown on black, other pages on light grey
                        if (options.launchSource == 1) {
                            canvas.drawColor(-0x1000000)
                        } else {
                            canvas.drawColor(-0x50506)
                        }
                        canvas.drawBitmap(bmp, srcRect, dstRect!!, null)

                        currentHolder.unlockCanvasAndPost(canvas)

                        // The surface is made non-focusable after each successful draw.
                        setFocusable(false)
                    }
                } catch (e: Exception) {
                }
            }

            /**
             * Reloads the bitmap and recalculates the fit-screen scale and drawing rects.
             */
            fun fitBitmap() {
                // Needs a surface first. Reloads the bitmap and sets fitScale to the smaller of
                // the width and height ratios. An existing viewRect is rescaled by the change in
                // fitScale and brought back on screen; otherwise the page is centred. A null
                // bitmap resets fitScale to 1 and nothing is drawn.
                try {
                    if (surfaceHolder == null) {
                        return
                    }
                    val bmp = loadBitmap(pageIndex)
                    bitmap = bmp
                    if (bmp != null && screenWidth > 0 && screenHeight > 0) {
                        val oldScale = fitScale.toDouble()
                        // Example: a 2000×3000 bitmap on a 1000×1000 surface gives width ratio 0.5
                        // and height ratio 0.333, so fitScale is 0.333 and the whole page fits.
                        fitScale = screenWidth.toFloat() / bmp.width

                        val hScale = screenHeight.toFloat() / bmp.height

                        if (fitScale > hScale) {
                            fitScale = hScale
                        }

                        val current = viewRect
                        if (current != null) {
                            // Keeps the current zoom and position when the bitmap changes size,
                            // for example when a thumbnail is replaced by the full image.
                            val ratio = fitScale / oldScale
                            viewRect =
                                Rect(
                                    (current.left * ratio).toInt(),
                                    (current.top * ratio).toInt(),
                                    (current.right * ratio).toInt(),
                                    (current.bottom * ratio).toInt(),
                                )
                            updateSourceRect()
                            applyPan()
                            return
                        }

                        val display = computeDisplayRect()
                        dstRect = display
                        if (display == null) {
                            viewRect = null
                            return
                        }
                        viewRect = Rect(display.left, display.top, display.right, display.bottom)
                    } else {
                        fitScale = 1.0f
                    }

                    drawBitmap()
                } catch (e: Exception) {
                }
            }

            /**
             * Centers the scaled bitmap on screen.
             */
            fun computeDisplayRect(): Rect? {
                // Uses the whole bitmap as source and centres it at fitScale. Example: a 2000×3000
                // bitmap on 1000×1000 at 0.333 gives 666×1000 at x 167, y 0. Without a bitmap both
                // rects are cleared and null is returned.
                try {
                    val bmp = bitmap
                    if (bmp == null) {
                        srcRect = null
                        dstRect = null
                        return null
                    }

                    val src = Rect(0, 0, bmp.width, bmp.height)
                    srcRect = src
                    val drawWidth = (src.width() * fitScale).toInt()
                    val drawHeight = (src.height() * fitScale).toInt()
                    val posX = (screenWidth - drawWidth) / 2
                    val posY = (screenHeight - drawHeight) / 2
                    val rect = Rect(posX, posY, drawWidth + posX, drawHeight + posY)
                    dstRect = rect
                    return rect
                } catch (e: Exception) {
                    return Rect(0, 0, 0, 0)
                }
            }

            /**
             * Rescales the view rect around its center for the current zoom level.
             */
            fun applyZoom() {
                // Resizes viewRect to the new scale around its current centre and then pulls it
                // back on screen. Example: a 500-wide rect growing to 1000 moves its left edge 250
                // to the left.
                try {
                    val bmp = bitmap
                    val current = viewRect
                    if (bmp != null && current != null) {
                        if (loading) {
                            return
                        }

                        val scaledWidth = bmp.width * fitScale * get_Scale()
                        val scaledHeight = bmp.height * fitScale * get_Scale()

                        val left = current.left - (scaledWidth - current.width()) / 2.0f
                        val top = current.top - (scaledHeight - current.height()) / 2.0f

                        viewRect =
                            Rect(
                                left.toInt(),
                                top.toInt(),
                                (left + scaledWidth).toInt(),
                                (top + scaledHeight).toInt(),
                            )
                        updateSourceRect()
                        applyPan()
                    }
                } catch (e: Exception) {
                }
            }

            /**
             * Decreases the zoom level by the given step, not below 1.
             */
            fun zoomOutStep(step: Float) {
                // Does nothing without a full bitmap or at level 1 or lower; otherwise the level
                // drops by step, floored at 1, and applyZoom redraws.
                try {
                    if (bitmap == null) {
                        return
                    }
                    if (loading) {
                        return
                    }
                    if (zoomLevel <= 1.0f) {
                        return
                    }

                    zoomLevel -= step
                    if (zoomLevel <= 1.0f) {
                        zoomLevel = 1.0f
                    }

                    applyZoom()
                } catch (e: Exception) {
                }
            }

            /**
             * The canvas is locked only to read the surface size, which becomes screenWidth and
             * screenHeight, and then fitBitmap loads and places the page.
             */
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                try {
                    surfaceHolder = holder
                    val canvas = holder.lockCanvas() ?: return
                    screenWidth = canvas.width
                    screenHeight = canvas.height
                    surfaceHolder!!.unlockCanvasAndPost(canvas)
                    fitBitmap()
                } catch (e: Exception) {
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // Drops the bitmap reference so the next surfaceChanged loads it again through
                    // fitBitmap.
                    bitmap = null
                } catch (e: Exception) {
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                try {
                    bitmap = null
                } catch (e: Exception) {
                }
            }
        }
    }

    companion object {
        const val DEFAULT_TAG = 0
        /**
         * Dialog ids passed to showDialog and switched on in onCreateDialog.
         */
        private const val DIALOG_IMAGE_NOT_EXIST = 0
        private const val DIALOG_PROC_ERROR = 1
        private const val DIALOG_CONFIRM_BACK = 2
        private const val DIALOG_CONFIRM_LOST_TASK = 3

        /**
         * Request codes for the print screen; onActivityResult tests IMAGE_LOCAL.
         */
        private const val IMAGE_STD = 0
        private const val IMAGE_LOCAL = 1

        /**
         * Values of viewerMode as read from the misc params.
         */
        private const val VIEWER_MODE_PHOTO = 0
        private const val VIEWER_MODE_DOCUMENT = 1

        private const val URI_SCHEME_FILE = "file"

        private const val ANA_SCAN_RESULT_SHARE = "ScanResultShare"

        private const val KEY_TOOLTIP_PREFERENCE = "cv_web_layout_tooltip"
        private const val KEY_IS_DISMISSED_CV_WEB_LAYOUT_TOOLTIP = "key_is_dismissed_cv_web_layout_tooltip"

        /**
         * Modes accepted by ControlsOverlay.updateControls; any other value toggles the controls.
         */
        private const val KEEP_OR_UNKNOWN = 2
        private const val CTRL_SHOW = 3

        private const val ACTIVITY_NAME = "LaunchOtherApp"
    }
}
