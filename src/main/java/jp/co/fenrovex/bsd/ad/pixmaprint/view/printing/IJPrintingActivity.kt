/*
 * Runs the print-progress screen from job setup to the final result. onCreate reads the job from
 * the launch intent, picks the printer, checks that every page URI can be opened, and starts and
 * binds PrintService behind SingleUseGate. When the binding connects, printServiceConnection
 * builds printUris (blank padding, then copies), and PrintConnectThread requests a network and
 * calls startPrint. Progress arrives as local broadcasts in PrintStatusReceiver, which feeds
 * updateStatus. That method stores the state, redraws the views, records history, and on
 * completion or cancel sets the result through finishWithResult. finish and onDestroy release the
 * gate, the binding and the network in turn.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.printing

import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.analytics.AnalyticsLogger
import app.analytics.PrinterLabels
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.printer.ui.BrowserLauncher
import app.di2.AppModule
import app.dialog.AlertDialogBuilder
import app.dialog3.DialogUtils
import app.printer.notify.PrinterSettings
import history.PrinterUsageRecorder
import app.printer.notify.ServerUrls
import app.printer.notify.SingleUseGate
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.model.network.print.PrintService
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPaperSizeInfo
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjPrinterManager
import printer.IjPrinter
import printer.LfPrintSettings
import app.support.ResourceHelper
import app.media.MediaFiles
import app.media.MimeTypes
import app.media.PrinterNameUtil
import app.tasks3.NetworkHelper
import app.notification.NotificationHelper
import app.printsetting.dialogs.ActivityEventObserver
import app.printsetting.dialogs.CloudInfoObserver
import app.printsetting.dialogs.DialogObserver
import app.printing2.CancelPrintClickListener
import app.printing2.DialogClickListener
import app.printing2.ErrorDialogObserver
import app.printing2.FinishClickListener
import app.printing2.ReviewLaunchObserver
import app.webarchive.JobOptions
import app.webarchive.PaperMarginCalc
import app.webarchive.PrintJobInfo
import app.printsettings.PrintSettings
import resource.ListResources
import app.model.ModeSelector
import app.printer3.RestoreGuideUtils
import app.printer3.ResultReporter
import app.exif.ImageData
import app.exif.PhotoPrintLoader
import appinfo.AppInfoService
import app.viewmodel2.AppInfoViewModel
import app.viewmodel2.TripleEventViewModel
import app.measurement.BackgroundWorker
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

/**
 * 印刷状況画面のアクティビティです。
 */
class IJPrintingActivity : PrinterConnectActivity() {
    /** 印刷済みの枚数を保持します。 */
    var printedSheets = 0

    /** 印刷済みのページ数を保持します。 */
    var printedPages = 0

    /** 接続先の名前を更新済みかを保持します。 */
    var isConnectedNameUpdated = false

    /** 印刷対象のイメージのリストを保持します。 */
    var pages: List<ImageData>? = null

    /**
     * Built in onCreate from AppModule. It is passed to the AppInfoViewModel factory, and finish
     * calls its notifyFinish for IjCsPrinterExtension printers.
     */
    lateinit var printerRepository2: AppInfoService
    /**
     * Only its three events are used, each observed in onCreate and bound to this activity.
     */
    lateinit var printViewModel: TripleEventViewModel
    /**
     * finish calls checkAppInfo on it for every printer. Its show and finish events are observed
     * in onCreate to drive dialogs.
     */
    lateinit var printerStatusViewModel: AppInfoViewModel

    /**
     * Set once in onCreate, either from the selected printer when autoSetting is on or from
     * printerManager's current printer. A null value stops onCreate at dialog 11. Most later code
     * dereferences it with !!, and its subtype (IjCsPrinterExtension or IjPrinter) picks the
     * settings, analytics and view variants.
     */
    var printer: PrinterDevice? = null
    /**
     * Filled only when status 4 arrives, from printerManager's current printer, so that the copy
     * count is also reset to 1 on that instance before saving.
     */
    var copyPrinter: PrinterDevice? = null

    /**
     * Copied from JobOptions.printDate in onCreate. When true, finishWithResult adds contents_id,
     * is_parts and type to the print event, and completion asks for show_cpw_navigation.
     */
    var hasContentsId = false
    /**
     * 0 selects image settings, the photo animation, the preview and photo history; any other
     * value selects the document variants. onCreate overwrites it with JobOptions.rangeEnd.
     */
    var contentType = 0
    /**
     * Copied from JobOptions.colorProfile and only logged as contents_id.
     */
    var contentsId: String? = null
    /**
     * Taken from PrintJobInfo.jobName and handed to startPrint unchanged.
     */
    var extraInfo: String? = null
    /**
     * Copied from JobOptions.watermark and only logged as is_parts when hasContentsId is set.
     */
    var isParts = false
    /**
     * Taken from PrintJobInfo.previewUrl and handed to startPrint.
     */
    var jobInfo: String? = null
    /**
     * Copied from JobOptions.outputName and only logged as type.
     */
    var contentsType: String? = null
    /**
     * When true, finishWithResult adds printedSheets to the PrintedNumFromApricot history before
     * returning the result.
     */
    var isApricotLinked = false
    /**
     * Passed straight through to startPrint. The count arithmetic here still uses copies.
     */
    var forceSingleCopy = false
    /**
     * Set only for IjCsPrinterExtension printers, when the service connects. Every "time"
     * analytics value is an end or pause time minus this, converted to whole seconds.
     */
    var printStartTimeMillis = 0L
    /**
     * From JobOptions.printAfterSetting. When on, the printer comes from
     * IjPrinterManager.getSelectedPrinter, and saves go through setSelectedPrinter instead of
     * savePrinter.
     */
    var autoSetting = false
    /**
     * Assigned to contentType in onCreate before the intent is read, so contentType has a defined
     * value even if parsing throws.
     */
    val defaultContentType = 0
    /**
     * Stamped when status 4, 11 or 12 arrives, then used for the elapsed "time" in the completion
     * and cancel events.
     */
    var endTimeMillis = 0L
    /**
     * Stamped in onPause while the service is bound. The background event measures from
     * printStartTimeMillis to here.
     */
    var pauseTimeMillis = 0L

    /**
     * The shared PrinterSettings instance. Settings and history counters are written to it and
     * persisted with initStorage, which every writer here calls after its batch.
     */
    lateinit var analyticsLogger: PrinterSettings

    /** 印刷中以外の直近の印刷状態を保持します。 */
    var lastPrintState = 0
    /**
     * Makes sure ResultReporter gets at most one PrintError or PrintCancel result per activity,
     * whichever of the busy gate, communication error or user cancel comes first.
     */
    var isErrorReported = false
    /**
     * documentUri, layoutMode and scaleMode come from PrintJobInfo.imageUri, colorMode and
     * quality. They are only forwarded to startPrint.
     */
    var documentUri: Uri? = null
    var layoutMode = 0
    var scaleMode = 0

    /** サービスにバインドされているかを保持します。 */
    var isServiceBound = false
    /**
     * Assigned in onServiceConnected. Disconnect clears only isServiceBound, not this reference,
     * so the checks here test both.
     */
    var printService: PrintService? = null

    /**
     * Used for every register and unregister of printStatusReceiver, so status broadcasts stay
     * within the app process.
     */
    lateinit var localBroadcastManager: LocalBroadcastManager

    /** 印刷ステータス受信用レシーバーが登録されているかを保持します。 */
    var isReceiverRegistered = false

    /**
     * URIs of the pages that opened, collected from the last page to the first in onCreate.
     * onServiceConnected copies it before padding. An empty list makes onResume skip all setup,
     * which happens when onCreate stopped early.
     */
    val selectedUris = ArrayList<Uri>()
    /**
     * The padded selectedUris repeated copies times, for example 4 URIs and 2 copies give 8
     * entries. Its size becomes totalPageCount, and updatePreviewImage indexes it by
     * lastPrintedCount.
     */
    val printUris = ArrayList<Uri>()
    /**
     * selectedUris reversed, which restores pages order: pages A,B,C give selectedUris C,B,A and
     * this list A,B,C. updatePreviewImage looks a URI up here to find its thumbnail position.
     */
    val reversedUris = ArrayList<Uri>()

    /**
     * Read from the printer's image or document copies in onCreate. It multiplies printUris and
     * divides them again in finishWithResult.
     */
    var copies: Int = 1

    /** ユーザ通知済みか否かを保持します。 */
    var isUserNotified: Boolean = false

    /** メッセージを表示するダイアログが表示されているかを保持します。 */
    var isDialogShown: Boolean = false

    /**
     * Created on each onResume for photo jobs and stopped and cleared in onPause, so thumbnails
     * load only while the screen is in front.
     */
    var thumbnailLoader: PhotoPrintLoader? = null

    /** サービスへのコネクションを保持します。 */
    val printServiceConnection = object : ServiceConnection {

        // Runs on the main thread once bindService connects. It fetches the service, resets the
        // displayed state to status 1 with no support code, builds printUris, starts the print
        // thread and redraws.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            isServiceBound = true
            val localBinder = service as PrintService.LocalBinder
            printService = localBinder.getService()
            // Starts the screen from status 1 with no support code, whatever was shown before the
            // bind completed.
            currentStatus = 1
            supportCode = null

            // Without a printer there is nothing to print, so the connection error dialog 11 is
            // shown instead of starting the job.
            if (printer == null) {
                showDialogSafely(11)
            } else {
                // Both notification flags start false for this job. updateStatus and the dialogs
                // set them again, and finish passes them on through ModeSelector.
                isUserNotified = false
                isDialogShown = false

                // Copied so that the duplex padding below never alters selectedUris, which
                // onResume and later binds rely on.
                val readyUri = ArrayList<Uri>(selectedUris)

                val device = printer
                if (device is IjCsPrinterExtension) {
                    val printSettings = getPrintSettings()
                    // For a two-sided job (duplex other than 1 and 65535) with an odd page count,
                    // an empty-string Uri is added at index 0, so 3 URIs become 4. getPrintCount
                    // later subtracts these padding pages.
                    if (readyUri.size % 2 == 1) {
                        val duplex = printSettings!!.duplex
                        // 両面印刷時は奇数枚なら空ページを追加する
                        if (duplex != 1 && duplex != 65535) {
                            readyUri.add(0, Uri.parse(""))
                        }
                    }
                } else if (device is IjPrinter) {
                    // For this printer type only ResultReporter usage counts are sent. The paper
                    // size and input bin values not listed report nothing.
                    val lfPrintSettings = getLfPrintSettings()!!
                    when (lfPrintSettings.paperSize) {
                        61439 -> {
                            ResultReporter.reportResult(printer, analyticsLogger, "ActualSizePrint", 1)
                        }
                        61438 -> {
                            ResultReporter.reportResult(printer, analyticsLogger, "RollFitPrint", 1)
                        }
                    }
                    when (lfPrintSettings.inputBin) {
                        39 -> {
                            ResultReporter.reportResult(printer, analyticsLogger, "Roll1Select", 1)
                        }
                        37 -> {
                            ResultReporter.reportResult(printer, analyticsLogger, "CutSelect", 1)
                        }
                    }
                }

                // Cleared first so a second connection does not append onto an earlier list.
                // copies of 0 leaves it empty, and updateStatus then returns before drawing
                // anything.
                val printingImages = printUris
                printingImages.clear()
                for (i in 0 until copies) {
                    printingImages.addAll(readyUri)
                }

                // Started only after printUris is filled, because the redraw below and the
                // thread's updates size their counts from it.
                PrintConnectThread().start()

                // Only IjCsPrinterExtension jobs get a start time, matching the analytics events
                // that read it.
                if (printer is IjCsPrinterExtension) {
                    printStartTimeMillis = System.currentTimeMillis()
                }

                // Binds the views against the layout set in onCreate and draws the current state.
                // It must follow the printUris fill because it sets totalPageCount from it.
                refreshUi()
            }
        }

        // Clears only the bound flag. printService keeps its last value, so later checks test
        // isServiceBound as well.
        override fun onServiceDisconnected(name: ComponentName) {
            isServiceBound = false
        }
    }

    /** 印刷ステータス受信用レシーバーを保持します。 */
    val printStatusReceiver = PrintStatusReceiver()

    /**
     * Nullable while the other views are lateinit. All view fields are assigned in refreshUi, not
     * onCreate, so updateStatus must not touch them before the first refreshUi.
     */
    var statusTextView: TextView? = null
    lateinit var photoAnimView: ImageView
    lateinit var docAnimView: ImageView
    lateinit var pageCountView: TextView
    lateinit var messageView: TextView
    lateinit var detailTextView: TextView
    lateinit var supportTextView: TextView
    lateinit var previewImageView: ImageView
    lateinit var previewRetryImageView: ImageView
    lateinit var previewProgressBar: ProgressBar
    lateinit var supportLinkView: TextView
    lateinit var cancelTextView: TextView
    lateinit var completeLayout: ConstraintLayout
    lateinit var completeButton: TextView

    /**
     * URL-encoded model name set in refreshUi. While it is null, updateStatus hides the support
     * link.
     */
    var printerModelName: String? = null
    /**
     * Set in refreshUi from getPdrID. An empty or null value also hides the support link.
     */
    var pdrId: String? = null

    /** サポート番号。印刷状態に付随します。 */
    var supportCode: String? = null

    /** 印刷状態を保持します。 */
    var currentStatus: Int = 1

    /** 前回の通知時点の印刷枚数を保持します。 */
    var lastPrintedCount = -1

    /** 印刷するページ数を保持します。 */
    var totalPageCount = -1

    /** サービスが開始されたかを保持します。 */
    var isServiceStarted: Boolean = false

    /**
     * Created once per activity in onResume. Message 1 refreshes the preview and message 2 shows
     * dialog 11. Returning false leaves the message unconsumed by the callback.
     */
    var uiHandler: Handler? = null

    /** 最初に受け取ったサポート番号を保持します。 */
    var initialSupportCode: String? = null

    /**
     * Opens the support page when supportLinkView is tapped.
     */
    val browserLauncher = BrowserLauncher(this)

    /**
     * From JobOptions. When true, completion deletes every page's source uri, and the print event
     * carries cv_tool.
     */
    var isWebInfoPrint: Boolean = false

    /**
     * Keeps the background analytics event to one per activity, however many times onPause runs
     * during the job.
     */
    var isBackgroundReported = false

    /**
     * Set first thing in finish. showDialogSafely then refuses new dialogs, and onResume no longer
     * registers the receiver.
     */
    var isFinishRequested: Boolean = false

    /**
     * Calls the platform finish directly and skips the overridden finish with its service, gate,
     * file and analytics work. Only the companion functions call it.
     */
    private fun superFinish() {
        super.finish()
    }

    /**
     * The back key is consumed for every key event, down and up, so the screen can only be left
     * through the cancel and complete buttons or the dialogs.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event == null) return false
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // 印刷中は戻るキーを無効にする
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Throws IllegalArgumentException when printer is null. The cast fails for any printer that is
     * not an IjCsPrinterExtension, so callers check the type first. contentType 0 returns image
     * settings, anything else document settings.
     */
    fun getPrintSettings(): PrintSettings? {
        if (printer == null) {
            throw IllegalArgumentException("mPrinter cannot be null")
        } else {
            return if (contentType == 0) {
                (printer as IjCsPrinterExtension).getImgPrintSettings()
            } else {
                (printer as IjCsPrinterExtension).getDocPrintSettings()
            }
        }
    }

    /**
     * Same contract as getPrintSettings but for IjPrinter. PrintConnectThread calls it for every
     * device that is not an IjCsPrinterExtension.
     */
    fun getLfPrintSettings(): LfPrintSettings? {
        if (printer == null) {
            throw IllegalArgumentException("mPrinter cannot be null")
        } else {
            return if (contentType == 0) {
                (printer as IjPrinter).imgSettings
            } else {
                (printer as IjPrinter).docSettings
            }
        }
    }

    /**
     * Tears down in order: flag the request, stop and unbind the service, release the gate, delete
     * readable output files, save the connection kind, then notify. super.finish is called here
     * only when notifyFinish throws. Otherwise closing is left to what checkAppInfo's observers
     * trigger.
     */
    override fun finish() {
        isFinishRequested = true

        // stopSelf is sent while still bound, and the binding is then dropped, so the service has
        // neither a start nor a connection keeping it alive.
        if (isServiceBound) {
            printService!!.stopSelf()
            unbindService(printServiceConnection)
            isServiceBound = false
        }
        // Releasing the gate lets the next print screen's tryEnter in onCreate succeed.
        if (isServiceStarted) {
            SingleUseGate.release()
            isServiceStarted = false
        }
        // Only each page's outputUri is removed, and only when MediaFiles reports it readable. A
        // failed delete is swallowed so the remaining pages are still tried.
        val items = pages
        if (items != null) {
            val contentResolver = contentResolver
            for (d in items) {
                val p = d.outputUri
                if (p == null || !MediaFiles.isReadable(contentResolver, p)) {
                    continue
                }
                try {
                    MediaFiles.deleteUri(getContentResolver(), p)
                } catch (e: Exception) {
                    e.toString()
                }
            }
        }
        // LatestPrintConType is 3 for connection type 2, 2 when the printer is on the connected
        // access point, and 1 otherwise.
        if (printer == null) {
            // No printer was loaded, so there is no connection kind to save.
        } else if (printer!!.connectionType == 2) {
            analyticsLogger.setSetting(3, "LatestPrintConType")
        } else if (printer!!.isSameAsConnectedAP(this)) {
            analyticsLogger.setSetting(2, "LatestPrintConType")
        } else {
            analyticsLogger.setSetting(1, "LatestPrintConType")
        }
        analyticsLogger.initStorage()
        if (isServiceStarted) {
            SingleUseGate.release()
            isServiceStarted = false
        }
        // Carries whether the user already saw an error or the cancel dialog, so the follow-up
        // check can decide what to show next.
        val c = ModeSelector(isUserNotified, isDialogShown)
        // notifyFinish runs only for IjCsPrinterExtension. If it throws, the screen closes at once
        // and checkAppInfo is skipped.
        if (printer is IjCsPrinterExtension) {
            try {
                printerRepository2.notifyFinish(c)
            } catch (e: Exception) {
                super.finish()
                return
            }
        }
        printerStatusViewModel.checkAppInfo(c, printer)
    }

    /** 印刷物数を返します。 */
    fun getPrintCount(): Int {
        // IjCsPrinterExtension counts printedPages minus the blank pages inserted for odd
        // two-sided jobs, one per copy started. For 3 pages, each copy padded to 4, and 8 pages
        // printed: 8 − ceil(8/4) = 6. Other printers report printedSheets.
        var printCount = printedPages
        if (printer is IjCsPrinterExtension) {
            val duplex = getPrintSettings()!!.duplex
            if (duplex != 1 && duplex != 65535 && pages!!.size % 2 == 1) {
                printCount -= ceil(printCount.toDouble() / (pages!!.size + 1)).toInt()
            }
        } else {
            printCount = printedSheets
        }
        return printCount
    }

    /**
     * Unchanged only when the status is equal and the support codes are equal, both null or both
     * the same text. With status equal, old code "A" and new null counts as changed, as does old
     * null and new "A".
     */
    fun isStatusChanged(status: Int, sc: String?): Boolean {
        var changed = true
        if (status == currentStatus && (sc == null || sc == supportCode)
            && (supportCode == null || supportCode == sc)) {
            changed = false
        }
        return changed
    }

    /**
     * Saves each bound view's text and visibility, with defaults for lateinit views not yet bound.
     * It then finds every view again, restores the saved values and redraws, so a configuration
     * change keeps what was on screen.
     */
    fun refreshUi() {
        val statusText: CharSequence = statusTextView?.text ?: ""
        val detailText: CharSequence = if (::detailTextView.isInitialized) detailTextView.text else ""
        val supportText: CharSequence = if (::supportTextView.isInitialized) supportTextView.text else ""
        val countText: CharSequence = if (::pageCountView.isInitialized) pageCountView.text else ""
        val countVisibility = if (::pageCountView.isInitialized) pageCountView.visibility else View.INVISIBLE
        val messageText: CharSequence = if (::messageView.isInitialized) messageView.text else ""
        val messageVisibility = if (::messageView.isInitialized) messageView.visibility else View.INVISIBLE
        val supportLinkVisibility = if (::supportLinkView.isInitialized) supportLinkView.visibility else View.INVISIBLE
        val supportLinkEnabled = if (::supportLinkView.isInitialized) supportLinkView.isEnabled else false
        val completeVisibility = if (::completeLayout.isInitialized) completeLayout.visibility else View.GONE

        val orientation = resources.configuration.orientation
        // The toolbar is looked up and set on every call, because the view objects may have
        // changed since the last binding.
        val toolbar = findViewById<Toolbar>(R.id.toolbar_6b0)!!
        toolbar.setTitle(R.string.ij_printing_activity_title)
        setSupportActionBar(toolbar)

        statusTextView = findViewById<View>(R.id.status_text_view) as TextView
        statusTextView!!.text = statusText

        photoAnimView = findViewById<View>(R.id.photo_anim_view) as ImageView
        docAnimView = findViewById<View>(R.id.doc_anim_view) as ImageView
        // Only one animation view belongs to each content type. The other is hidden so the two
        // never overlap.
        if (this.contentType == 0) {
            docAnimView.visibility = View.INVISIBLE
        } else {
            photoAnimView.visibility = View.INVISIBLE
        }
        // A visible message means an error or notice was showing, which pairs with the success
        // animation. Otherwise the waiting animation resumes.
        if (messageVisibility == View.VISIBLE) {
            showSuccessAnimation()
        } else {
            showWaitingAnimation()
        }

        // The summary row starts hidden. Only status 3 in updateStatus makes it visible.
        setSummaryVisibility(View.INVISIBLE)

        detailTextView = findViewById<View>(R.id.detail_text_view) as TextView
        detailTextView.text = detailText
        supportTextView = findViewById<View>(R.id.support_text_view) as TextView
        // IjPrinter jobs hide the media row entirely and relabel the summary header below.
        if (printer is IjPrinter) {
            findViewById<View>(R.id.ij_printing_activity_refresh_ui_2d0)!!.visibility = View.INVISIBLE
            supportTextView.visibility = View.INVISIBLE
        } else {
            supportTextView.text = supportText
        }

        if (printer is IjPrinter) {
            (findViewById<View>(R.id.ij_printing_activity_refresh_ui) as TextView).setText(R.string.printer_settings_summary_text_609)
        }

        previewImageView = findViewById<View>(R.id.preview_image_view) as ImageView
        previewRetryImageView = findViewById<View>(R.id.preview_retry_image_view) as ImageView
        previewProgressBar = findViewById<View>(R.id.progress) as ProgressBar
        // Previews exist only for photo jobs, so document jobs hide the image, the retry image and
        // the spinner.
        if (this.contentType != 0) {
            previewImageView.visibility = View.INVISIBLE
            previewRetryImageView.visibility = View.INVISIBLE
            previewProgressBar.visibility = View.INVISIBLE
        }
        previewImageView.adjustViewBounds = true

        // Photo and document layouts use different page-count views. The one picked here is what
        // updatePageCountText writes to.
        if (this.contentType == 0) {
            pageCountView = findViewById<View>(R.id.page_count_view_2d4) as TextView
        } else {
            pageCountView = findViewById<View>(R.id.page_count_view) as TextView
        }
        pageCountView.visibility = countVisibility
        pageCountView.text = countText

        messageView = findViewById<TextView>(R.id.message_view_673)!!.apply { visibility = messageVisibility }
        messageView.text = messageText

        supportLinkView = findViewById<TextView>(R.id.support_link_view)!!.apply { visibility = supportLinkVisibility }
        supportLinkView.isEnabled = supportLinkEnabled

        cancelTextView = findViewById<View>(R.id.cancel_text_view) as TextView
        cancelTextView.setOnClickListener(CancelPrintClickListener(this))

        completeLayout = findViewById<ConstraintLayout>(R.id.complete_layout)!!
        completeButton = findViewById<View>(R.id.label_two) as TextView
        if (completeVisibility == View.VISIBLE) {
            showCompletion()
        } else {
            completeButton.isEnabled = false
            completeLayout.visibility = View.GONE
        }

        completeButton.setOnClickListener(FinishClickListener(this))

        // Kept encoded because it is later placed into the support URL query.
        if (printer!!.getModelName() != null) {
            printerModelName = ServerUrls.encodeUrlParam(printer!!.getModelName())
        }
        pdrId = printer!!.getPdrID()

        // Counts every copy and any blank padding page, since it comes from the expanded
        // printUris.
        totalPageCount = printUris.size

        // A forced redraw re-applies the current state to the freshly bound views, except after
        // completion, whose one-time work must not run again.
        updateStatus(currentStatus, supportCode, statusChanged = currentStatus != 4)
    }

    /**
     * Sets the activity result. Only with a bound service does it also log the success analytics
     * and attach the successful page indexes and sheet counts. showAd is true only from the busy
     * dialog 8, which sets the plain result.
     */
    fun finishWithResult(resultCode: Int, data: Intent, showAd: Boolean) {
        if (showAd) {
            setResult(resultCode, data)
            return
        }

        // The success list needs the service's pending page indexes, so without a binding only the
        // result is set.
        if (printService == null || !isServiceBound) {
            setResult(resultCode, data)
            return
        }

        // A local that shadows the field. For two-sided IjCsPrinterExtension jobs each sheet
        // counts as two pages, so 3 sheets give 6.
        var printedPages = printedSheets
        if (printer is IjCsPrinterExtension) {
            val duplex = getPrintSettings()!!.duplex
            if (duplex != 1 && duplex != 65535) {
                printedPages *= 2
            }
        }
        val printCount = getPrintCount()

        // Success analytics are sent only when at least one page counts as printed after padding
        // is removed.
        if (printCount > 0) {
            // 印刷に成功した場合は解析用のイベントを送る
            if (printer != null) {
                val bundle = Bundle()
                bundle.putInt("print_count", printCount)
                bundle.putInt("copy_count", copies)
                bundle.putString("connection_type", PrinterLabels.getNetworkConnectionType(printer!!))
                bundle.putString("printer_name", printer!!.getModelName())
                if (isCapture) {
                    bundle.putString("file_type", "capture")
                } else if (this.contentType == 0) {
                    bundle.putString("file_type", "photo")
                } else {
                    bundle.putString("file_type", "document")
                }

                val device = printer
                if (device is IjCsPrinterExtension) {
                    val extension = device
                    if (this.contentType == 0) {
                        bundle.putString("media_type", PrinterLabels.getMediaType(extension.getImgPrintMedia()))
                        bundle.putString("media_size", PrinterLabels.getPageSizeName(extension.getImgPrintPaperSize()))
                        bundle.putString("color_mode", PrinterLabels.getColorMode(extension.getImgPrintColor()))
                        bundle.putString("duplex", PrinterLabels.getDuplexMode(extension.getImgPrintDuplex()))
                        bundle.putString("border", PrinterLabels.getBorderMode(extension.getImgPrintBorder()))
                        bundle.putString("extension_amount", PrinterLabels.getQualityLevel(extension.getImgBorderlessextension()))
                        if (extension.getImgImagecorrection() == 2) {
                            bundle.putString("auto_photo_fix", "on")
                        } else {
                            bundle.putString("auto_photo_fix", "off")
                        }
                        if (extension.getImgSharpness() == 2) {
                            bundle.putString("sharpness", "on")
                        } else {
                            bundle.putString("sharpness", "off")
                        }
                    } else {
                        bundle.putString("media_type", PrinterLabels.getMediaType(extension.getDocPrintMedia()))
                        bundle.putString("media_size", PrinterLabels.getPageSizeName(extension.getDocPrintPaperSize()))
                        if (extension.getDocPrintscaling() != 2 && extension.getDocPrintscaling() != 1) {
                            bundle.putString("same_size", "off")
                        } else {
                            bundle.putString("same_size", "on")
                        }
                        bundle.putString("color_mode", PrinterLabels.getColorMode(extension.getDocPrintColor()))
                        bundle.putString("duplex", PrinterLabels.getDuplexMode(extension.getDocPrintDuplex()))
                        bundle.putString("border", PrinterLabels.getBorderMode(extension.getDocPrintBorder()))
                    }
                    // Elapsed time in whole seconds from when the service connected to when the
                    // completion status was stamped.
                    val printTimeMillis = endTimeMillis - printStartTimeMillis
                    bundle.putLong("time", TimeUnit.MILLISECONDS.toSeconds(printTimeMillis))
                }
                if (printer is IjPrinter) {
                    val lfSettings = getLfPrintSettings()!!
                    val paperSize = lfSettings.paperSize
                    // The roll-fit size value is logged under a fixed name. Every other size goes
                    // through getPageSizeName.
                    if (paperSize == 61438) {
                        bundle.putString("media_size", "RollFit")
                    } else {
                        bundle.putString("media_size", PrinterLabels.getPageSizeName(paperSize))
                    }
                    bundle.putString("border", PrinterLabels.getBorderMode(lfSettings.border))
                    bundle.putString("color_mode", PrinterLabels.getColorMode(lfSettings.color))
                    // Input bins 1, 37, 39 and 40 get names. Any other bin is logged as null.
                    val bin: String? = when (lfSettings.inputBin) {
                        1 -> "auto"
                        37 -> "cut"
                        39 -> "roll1"
                        40 -> "roll2"
                        else -> null
                    }
                    bundle.putString("bin", bin)
                }

                if (autoSetting) {
                    bundle.putString("auto_setting", "on")
                } else {
                    bundle.putString("auto_setting", "off")
                }
                if (isExternalLaunch) {
                    bundle.putString("launch_mode", "share")
                } else {
                    bundle.putString("launch_mode", "app")
                }
                // The last message recorded by BaseActivity is logged under "from".
                bundle.putString("from", BaseActivity.lastMessage)
                if (isWebInfoPrint) {
                    bundle.putString("cv_tool", "webInfoPrint")
                }
                if (hasContentsId) {
                    bundle.putString("contents_id", contentsId)
                    if (isParts) {
                        bundle.putString("is_parts", "true")
                    } else {
                        bundle.putString("is_parts", "false")
                    }
                    bundle.putString("type", contentsType)
                }
                // One event per print, named by printer type. Printers of neither type send
                // nothing.
                if (printer is IjCsPrinterExtension) {
                    AnalyticsLogger.logEvent("ij_cs_print", bundle)
                } else if (printer is IjPrinter) {
                    AnalyticsLogger.logEvent("ij_lf_print", bundle)
                }
            }

            // JobOptions is read again from the intent. A missing or wrong-typed extra falls back
            // to a default JobOptions.
            val launchIntent = intent
            val parcelableMisc = launchIntent.getParcelableExtra<Parcelable>("params.MISC")
            val mMisc = if (parcelableMisc is JobOptions) parcelableMisc else JobOptions()

            // When collate is set, one cloud_print event is logged per printed page, for example
            // three events for a printCount of 3.
            if (mMisc.collate) {
                val service = mMisc.mediaType
                val bundle = Bundle()
                if (this.contentType == 0) {
                    bundle.putString("file_type", "photo")
                } else {
                    bundle.putString("file_type", "document")
                }
                bundle.putString("printer_name", printer!!.getModelName())
                bundle.putString("cloud_service", service)
                for (i in 0 until printCount) {
                    AnalyticsLogger.logEvent("cloud_print", bundle)
                }
            }
        }

        // 印刷済みのページ数から成功時に返す印刷済みリストを作成する
        val totalPrintPages = printUris.size
        // The entries added by extra copies are removed from the printed count. With 8 printUris
        // and 2 copies, 8 − 8/2 = 4, so 6 printed pages leave a pureCount of 2. Integer division
        // applies.
        val exceededPageCount = totalPrintPages - totalPrintPages / copies
        var pureCount = printedPages - exceededPageCount
        // When nothing beyond the extra copies was printed, only the plain result is returned,
        // without a success list.
        if (pureCount <= 0) {
            setResult(resultCode, data)
            return
        }

        // Capped at the number of source pages, since one job cannot succeed on more pages than it
        // has.
        val items = pages!!
        if (pureCount > items.size) {
            pureCount = items.size
        }
        val successful = ArrayList<Int>()
        val service = printService!!
        // A missing pending list is replaced with an empty one so the contains check below works.
        if (service.pendingPageIndexes == null) {
            service.pendingPageIndexes = ArrayList()
        }
        val pending = service.pendingPageIndexes
        // Success is counted from the end of pages. With 3 pages and a pureCount of 2, indexes 1
        // and 2 are candidates, and any index the service still lists as pending is left out.
        for (i in items.size - pureCount until items.size) {
            if (!pending.contains(i)) {
                successful.add(i)
            }
        }
        // The success list and total sheet count travel back to the caller in the result intent.
        data.putIntegerArrayListExtra("parms.PRINT_SUCCESS_PAGES", successful)
        data.putExtra("parms.PRINT_SUCCESS_TOTAL_PAGES", printedSheets)

        // Apricot連携からのコールであれば、印刷済みの枚数を保存する。
        if (isApricotLinked) {
            // History is keyed by the printer's display name and written to storage straight away.
            val settings = PrinterSettings.getInstance()
            val modelName = PrinterSettings.getModelDisplayName(printer)
            settings.addHistory(printedSheets, "PrintedNumFromApricot", modelName)
            settings.initStorage()
        }

        // Set last, so the result carries the page list and all three extras.
        data.putExtra("parms.PRINT_SUCCESS_NUM", printedSheets)
        setResult(resultCode, data)
    }

    /**
     * ダイアログを表示します。
     *
     * finish が呼ばれた後は表示しません。
     *
     * @param id 表示したいダイアログのID
     */
    fun showDialogSafely(id: Int) {
        // finish already started teardown, and a new dialog would restart the dialog-driven result
        // and finish paths.
        if (isFinishRequested) {
            return
        }
        showDialog(id)
    }

    /**
     * Runs at most once per activity, once the service reports an IP address. It records the
     * connected access point's name on the printer and saves it through the same selected or saved
     * path that onCreate uses.
     */
    fun updateConnectedApparatus() {
        if (!isConnectedNameUpdated) {
            isConnectedNameUpdated = true
            // 接続しているアクセスポイントの名前を取得
            printer!!.updateConnectedApparatusName(this)
            val device = printer
            if (device is IjCsPrinterExtension) {
                if (autoSetting) {
                    printerManager.setSelectedPrinter(device, true)
                } else {
                    printerManager.savePrinter(device)
                }
            } else if (device is IjPrinter) {
                printerManager.savePrinter(device)
            }
        }
    }

    /**
     * 印刷状態に合わせて画面を更新します。
     */
    fun updateStatus(status: Int, supportCode: String?, statusChanged: Boolean) {
        // 印刷状態を保持
        currentStatus = status
        // The state is stored before the early return below, so onResume and refreshUi can redraw
        // it even when no pages are counted yet.
        this.supportCode = supportCode

        // Status 12 is the user cancel. Skipping it keeps the status before the cancel as the
        // "detail" in the cancel and background events.
        if (status != 12) {
            lastPrintState = status
        }

        // Only the first non-empty support code is kept. Later codes replace supportCode but never
        // this.
        if (initialSupportCode == null && !TextUtils.isEmpty(supportCode)) {
            initialSupportCode = supportCode
        }

        // 印刷ページ数がセットされていなければセット
        if (totalPageCount < 0) {
            totalPageCount = printUris.size
        }

        // With no pages, nothing is drawn and the printed-count block is skipped too.
        if (totalPageCount <= 0) {
            return
        }

        // When the status is unchanged, message and layout work is skipped, but the printed-count
        // block below still runs.
        if (statusChanged) {
            val intent = Intent()
            // Used only by the user-cancel branch, when the user had already been notified of an
            // error.
            val errSort = "PrintError"
            val wifiErrorLabel = "error_wifi_intensity"
            var messageId = R.string.ij_printing_activity_message_4ea
            var media = ""
            var pagesize: String? = ""
            // The first when sets the message and performs the side effects for each status. The
            // second lays out the views. Statuses 4, 11 and 12 return from inside the first when,
            // so they skip layout.
            when (status) {
                // Looks up display names for the media and paper size shown in the summary row.
                // Any failure empties the paper size only, and media keeps what it had.
                3 -> {
                    try {
                        media = ListResources.getDisplayName(
                            this, 1,
                            if (this.contentType == 0) printer!!.getImgPrintMedia() else printer!!.getDocPrintMedia()
                        )
                        val device = printer
                        pagesize = when (device) {
                            is IjCsPrinterExtension -> ListResources.getDisplayName(
                                this, 0,
                                if (this.contentType == 0) device.getImgPrintPaperSize() else device.getDocPrintPaperSize()
                            )
                            is IjPrinter -> {
                                val isImage = this.contentType == 0
                                ResourceHelper.getNameForClssid(
                                    0,
                                    if (isImage) device.imgSettings.paperSize else device.docSettings.paperSize,
                                    this, isImage, false
                                )
                            }
                            else -> ""
                        }
                    } catch (e: Exception) {
                        pagesize = ""
                    }
                    // Entering status 3 clears the notified flag, so an earlier error no longer
                    // marks a later cancel as an error.
                    isUserNotified = false
                    messageId = R.string.ij_printing_activity_status_4fb
                }
                4 -> {
                    // 印刷完了
                    if (isWebInfoPrint) {
                        // Deletes each page's source uri, not its outputUri. Failures are
                        // swallowed so all pages are tried.
                        for (d in pages!!) {
                            val uri = d.uri
                            try {
                                MediaFiles.deleteUri(contentResolver, uri)
                            } catch (e: Exception) {
                                e.toString()
                            }
                        }
                    }
                    // Records the print in usage history, then stamps the end time used by the
                    // completion event.
                    PrinterUsageRecorder.getInstance().recordPrint(printer)
                    endTimeMillis = System.currentTimeMillis()

                    // A second instance from printerManager, so the copy reset below is applied to
                    // both and the saved copy stays in step.
                    copyPrinter = printerManager.getCurrentPrinter() as PrinterDevice?

                    // 部数を1に戻して保存する
                    if (this.contentType == 0) {
                        printer!!.setImgPrintCopies(1)
                        copyPrinter!!.setImgPrintCopies(1)
                    } else {
                        printer!!.setDocPrintCopies(1)
                        copyPrinter!!.setDocPrintCopies(1)
                    }

                    // In auto-setting mode the selected printer and the fetched copy are both
                    // saved. Otherwise only the job's printer is saved.
                    val device = printer
                    if (device is IjCsPrinterExtension) {
                        if (autoSetting) {
                            printerManager.setSelectedPrinter(device, true)
                            printerManager.savePrinter(copyPrinter)
                        } else {
                            printerManager.savePrinter(device)
                        }
                    } else if (device is IjPrinter) {
                        printerManager.savePrinter(device)
                    }

                    // The extras go into the result intent that finishWithResult passes to
                    // setResult.
                    if (!isExternalLaunch) {
                        intent.putExtra("notification.flg", true)
                    }

                    if (hasContentsId) {
                        intent.putExtra("show_cpw_navigation", true)
                    }
                    // -1 is RESULT_OK. The result is set before the completion screen so the
                    // caller receives it whenever the activity ends.
                    finishWithResult(-1, intent, false)

                    // IjPrinter jobs close straight away. Other printers stay open on the
                    // completion layout until the complete button is pressed.
                    if (printer is IjPrinter) {
                        finish()
                    } else {
                        showCompletion()
                    }
                    return
                }
                5 -> {
                    messageId = R.string.ij_printing_activity_message_4eb
                }
                6 -> {
                }
                // Looks up media and paper size the same way as status 3, but they end up
                // formatted into the message text instead of the summary row.
                7 -> {
                    try {
                        media = ListResources.getDisplayName(
                            this, 1,
                            if (this.contentType == 0) printer!!.getImgPrintMedia() else printer!!.getDocPrintMedia()
                        )
                        val device = printer
                        pagesize = when (device) {
                            is IjCsPrinterExtension -> ListResources.getDisplayName(
                                this, 0,
                                if (this.contentType == 0) device.getImgPrintPaperSize() else device.getDocPrintPaperSize()
                            )
                            is IjPrinter -> {
                                val isImage = this.contentType == 0
                                ResourceHelper.getNameForClssid(
                                    0,
                                    if (isImage) device.imgSettings.paperSize else device.docSettings.paperSize,
                                    this, isImage, false
                                )
                            }
                            else -> ""
                        }
                    } catch (e: Exception) {
                        pagesize = ""
                    }
                    messageId = R.string.ij_printing_activity_message_5f3
                }
                // The cancel button is relabelled. IjPrinter keeps the default message, and the
                // status counts as shown to the user.
                8 -> {
                    cancelTextView.setText(R.string.ij_printing_activity_cancel)
                    if (printer !is IjPrinter) {
                        messageId = R.string.ij_printing_activity_message_4e9
                    }
                    isUserNotified = true
                }
                9 -> {
                    if (printer !is IjPrinter) {
                        messageId = R.string.ij_printing_activity_message
                    }
                }
                // These statuses keep the default message and only mark the user as notified, so a
                // later cancel is reported as an error.
                10, 14 -> {
                    isUserNotified = true
                }
                // Stamps the end time, logs a cancel event for IjCsPrinterExtension, reports
                // PrintError once, returns RESULT_CANCELED with parms.NotCommunication, and
                // finishes.
                11 -> {
                    // 通信エラーで印刷がキャンセルされた
                    isUserNotified = true
                    endTimeMillis = System.currentTimeMillis()
                    if (printer is IjCsPrinterExtension) {
                        val bundle = Bundle()
                        bundle.putString("connection_type", PrinterLabels.getNetworkConnectionType(printer!!))
                        bundle.putString("printer_name", printer!!.getModelName())
                        if (isCapture) {
                            bundle.putString("file_type", "capture")
                        } else if (this.contentType == 0) {
                            bundle.putString("file_type", "photo")
                        } else {
                            bundle.putString("file_type", "document")
                        }
                        // A signal level of 10 is logged as error_wifi_intensity instead of the
                        // number.
                        val rssi = RestoreGuideUtils.getWifiSignalLevel(MyApplication.getAppContext()).toString()
                        bundle.putString("rssi", if (rssi != 10.toString()) rssi else wifiErrorLabel)
                        val printTimeMillis = endTimeMillis - printStartTimeMillis
                        bundle.putLong("time", TimeUnit.MILLISECONDS.toSeconds(printTimeMillis))
                        AnalyticsLogger.logEvent("ij_cs_print_cancel_communication_error", bundle)
                    }

                    if (!isErrorReported) {
                        ResultReporter.reportResult(printer, analyticsLogger, "PrintError", 1)
                        isErrorReported = true
                    }

                    intent.putExtra("parms.NotCommunication", true)
                    finishWithResult(0, intent, false)
                    finish()
                    return
                }
                // isDialogShown is set so finish passes it on. The status text switches to the
                // cancel text before the event is built and the activity finishes.
                12 -> {
                    // ユーザ操作で印刷をキャンセルした
                    isDialogShown = true
                    statusTextView!!.text = getString(R.string.ij_printing_activity_text_566)
                    endTimeMillis = System.currentTimeMillis()

                    // Computed before the event is built, so the padding pages are already removed
                    // from the logged count.
                    val printCount = getPrintCount()

                    if (printer is IjCsPrinterExtension) {
                        val bundle = Bundle()
                        bundle.putInt("print_count", printCount)
                        bundle.putInt("copy_count", copies)
                        bundle.putString("connection_type", PrinterLabels.getNetworkConnectionType(printer!!))
                        bundle.putString("printer_name", printer!!.getModelName())
                        if (isCapture) {
                            bundle.putString("file_type", "capture")
                        } else if (this.contentType == 0) {
                            bundle.putString("file_type", "photo")
                        } else {
                            bundle.putString("file_type", "document")
                        }
                        val device = printer
                        if (device is IjCsPrinterExtension) {
                            val extension = device
                            if (this.contentType == 0) {
                                bundle.putString("media_type", PrinterLabels.getMediaType(extension.getImgPrintMedia()))
                                bundle.putString("media_size", PrinterLabels.getPageSizeName(extension.getImgPrintPaperSize()))
                                bundle.putString("color_mode", PrinterLabels.getColorMode(extension.getImgPrintColor()))
                                bundle.putString("duplex", PrinterLabels.getDuplexMode(extension.getImgPrintDuplex()))
                                bundle.putString("border", PrinterLabels.getBorderMode(extension.getImgPrintBorder()))
                                bundle.putString(
                                    "extension_amount",
                                    PrinterLabels.getQualityLevel(extension.getImgBorderlessextension())
                                )
                                if (extension.getImgImagecorrection() == 2) {
                                    bundle.putString("auto_photo_fix", "on")
                                } else {
                                    bundle.putString("auto_photo_fix", "off")
                                }
                                if (extension.getImgSharpness() == 2) {
                                    bundle.putString("sharpness", "on")
                                } else {
                                    bundle.putString("sharpness", "off")
                                }
                            } else {
                                bundle.putString("media_type", PrinterLabels.getMediaType(extension.getDocPrintMedia()))
                                bundle.putString("media_size", PrinterLabels.getPageSizeName(extension.getDocPrintPaperSize()))
                                if (extension.getDocPrintscaling() != 2 && extension.getDocPrintscaling() != 1) {
                                    bundle.putString("same_size", "off")
                                } else {
                                    bundle.putString("same_size", "on")
                                }
                                bundle.putString("color_mode", PrinterLabels.getColorMode(extension.getDocPrintColor()))
                                bundle.putString("duplex", PrinterLabels.getDuplexMode(extension.getDocPrintDuplex()))
                                bundle.putString("border", PrinterLabels.getBorderMode(extension.getDocPrintBorder()))
                            }
                        }
                        if (autoSetting) {
                            bundle.putString("auto_setting", "on")
                        } else {
                            bundle.putString("auto_setting", "off")
                        }
                        if (isExternalLaunch) {
                            bundle.putString("launch_mode", "share")
                        } else {
                            bundle.putString("launch_mode", "app")
                        }
                        bundle.putString("from", BaseActivity.lastMessage)
                        // lastPrintState is the last status before the cancel, because
                        // updateStatus never stores 12 there.
                        bundle.putString("detail", PrinterLabels.getPrinterStatus(lastPrintState))
                        val code = this.supportCode
                        bundle.putString("support_code", if (code == null || code.isEmpty()) "none" else code)
                        val rssi = RestoreGuideUtils.getWifiSignalLevel(MyApplication.getAppContext()).toString()
                        bundle.putString("rssi", if (rssi != 10.toString()) rssi else wifiErrorLabel)
                        val printTimeMillis = endTimeMillis - printStartTimeMillis
                        bundle.putLong("time", TimeUnit.MILLISECONDS.toSeconds(printTimeMillis))
                        AnalyticsLogger.logEvent("ij_cs_print_cancel_by_user_action", bundle)
                    }

                    // Reported once: PrintCancel if no error had reached the user, PrintError
                    // otherwise.
                    if (!isErrorReported) {
                        // ユーザに通知済みのエラー後のキャンセルは印刷エラーとする
                        val cancelSort = if (!isUserNotified) "PrintCancel" else errSort
                        ResultReporter.reportResult(printer, analyticsLogger, cancelSort, 1)
                        isErrorReported = true
                    }

                    // The result is RESULT_CANCELED with an empty intent, then the usual teardown
                    // runs.
                    finishWithResult(0, Intent(), false)
                    finish()
                    return
                }
                13 -> {
                    cancelTextView.setText(R.string.ij_printing_activity_cancel)
                    if (printer !is IjPrinter) {
                        messageId = R.string.ij_printing_activity_message_5f5
                    }
                    isUserNotified = true
                }
                15 -> {
                    isUserNotified = true
                    messageId = R.string.result_handler2_message_4dc
                }
                // Builds a message from two resource strings, picking the margin label by whether
                // the printer supports minimal-margin printing, and shows it in an OK dialog. The
                // second when leaves the views as they were for this status.
                16 -> {
                    isUserNotified = true
                    val marginLabel = getString(
                        if (printer!!.getSupportMinimalMarginPrinting()) R.string.printer_settings_summary_text_6d3 else R.string.printer_settings_summary_text_612
                    )
                    val message = String.format(getString(R.string.ij_printing_activity_message_5f7), getString(R.string.printer_settings_summary_text_609), marginLabel)
                    AlertDialogBuilder(this).setMessage(message)
                        .setPositiveButton(R.string.dialog_ok, DialogClickListener(this)).show()
                    messageId = R.string.ij_printing_activity_status_4fb
                }
                else -> {
                    messageId = R.string.ij_printing_activity_status_4fb
                }
            }

            when (status) {
                1, 2 -> {
                    statusTextView!!.setText(R.string.ij_printing_activity_status_4fb)
                    pageCountView.visibility = View.INVISIBLE
                    messageView.visibility = View.INVISIBLE
                    setSummaryVisibility(View.INVISIBLE)
                    photoAnimView.visibility = View.INVISIBLE
                    docAnimView.visibility = View.INVISIBLE
                    showWaitingAnimation()
                }
                3 -> {
                    statusTextView!!.setText(R.string.ij_printing_activity_status)
                    pageCountView.visibility = View.VISIBLE
                    messageView.visibility = View.INVISIBLE
                    setSummaryVisibility(View.VISIBLE)
                    // Paper size fills the detail row and media fills the support row.
                    detailTextView.text = pagesize
                    supportTextView.text = media
                    showWaitingAnimation()
                }
                7 -> {
                    statusTextView!!.setText(R.string.ij_printing_activity_status)
                    pageCountView.visibility = View.INVISIBLE
                    // The same status 7 message resource is formatted here with media and paper
                    // size.
                    messageView.text = String.format(getString(R.string.ij_printing_activity_message_5f3), media, pagesize)
                    messageView.visibility = View.VISIBLE
                    setSummaryVisibility(View.INVISIBLE)
                    showSuccessAnimation()
                }
                16 -> {
                }
                else -> {
                    statusTextView!!.setText(R.string.ij_printing_activity_status)
                    pageCountView.visibility = View.INVISIBLE
                    messageView.setText(messageId)
                    messageView.visibility = View.VISIBLE
                    setSummaryVisibility(View.INVISIBLE)
                    showSuccessAnimation()
                }
            }

            // サポート番号があればサポートページへのリンクを表示する
            val code = this.supportCode
            // The support link needs a support code, an encoded model name and a non-empty pdrId,
            // and the printer must not be an IjPrinter. Otherwise it is disabled and hidden.
            if (code != null && code != "" && printerModelName != null) {
                val pdr = pdrId
                if (pdr != null && pdr != "" && printer !is IjPrinter) {
                    supportLinkView.isEnabled = true
                    supportLinkView.visibility = View.VISIBLE
                    supportLinkView.text = String.format(getString(R.string.ij_printing_activity_text), this.supportCode)
                    // The URL is built when tapped, from the current supportCode, so a later code
                    // replaces the one shown. The format receives OS version, model and pdrId
                    // twice, then the code.
                    supportLinkView.setOnClickListener {
                        val format = ServerUrls.errorUrl
                        val uri = Uri.parse(
                            String.format(
                                format,
                                ServerUrls.osVersion,
                                ServerUrls.encodeUrlParam(printer!!.getModelName()),
                                pdrId,
                                ServerUrls.osVersion,
                                ServerUrls.encodeUrlParam(printer!!.getModelName()),
                                pdrId,
                                this.supportCode
                            )
                        )
                        browserLauncher.launchBrowser(uri)
                    }
                } else {
                    supportLinkView.isEnabled = false
                    supportLinkView.visibility = View.INVISIBLE
                }
            } else {
                supportLinkView.isEnabled = false
                supportLinkView.visibility = View.INVISIBLE
            }
        }

        // 現在印刷されている枚数を更新
        val printedCount = printedSheets
        if (printedCount != lastPrintedCount) {
            // History is written only with analysis agreement and at least one sheet printed. Each
            // change adds 1, so a jump from 0 to 2 sheets in one broadcast counts once.
            if (AgreementManager.analysisAgreement == AgreementState.AGREE && 1 <= printedCount) {
                val device = printer
                val extension = if (device is IjCsPrinterExtension) device else null
                val equipment = PrinterSettings.getModelDisplayName(device)
                if (this.contentType == 0) {
                    analyticsLogger.addHistory(1, "PhotoPrint", equipment)
                    if (extension != null) {
                        if (extension.getImgImagecorrection() == 2) {
                            analyticsLogger.addHistory(1, "ImageCorrectionON", equipment)
                        }
                        if (extension.getImgSharpness() == 2) {
                            analyticsLogger.addHistory(1, "SharpnessON", equipment)
                        }
                        if (extension.getImgBorderlessextension() == 3) {
                            analyticsLogger.addHistory(1, "BorderlessExtensionDefault", equipment)
                        }
                    }
                    if (isExternalLaunch) {
                        analyticsLogger.addHistory(1, "ExtPhotoPrint", equipment)
                    }
                    val mediaTitle = PrinterSettings.getMediaName(printer!!.getImgPrintMedia())
                    if (mediaTitle != null) {
                        analyticsLogger.addHistory(1, mediaTitle, equipment)
                    }
                    val sizeTitle = PrinterSettings.getSizeName(printer!!.getImgPrintPaperSize())
                    if (sizeTitle != null) {
                        analyticsLogger.addHistory(1, sizeTitle, equipment)
                    }
                    val items = pages!!
                    // Picks a page counting back from the end. With 3 pages, 1 sheet gives index
                    // 3−1−1 = 1, and 3 sheets give index 2.
                    val p = items[items.size - printedSheets % items.size - 1]
                    if (p != null && p.trimmed) {
                        analyticsLogger.addHistory(1, "PrintCountTrimingOn", equipment)
                    }
                } else if (this.contentType == 1) {
                    analyticsLogger.addHistory(1, "DocumentPrint", equipment)
                    if (extension != null && extension.getDocPrintscaling() == 2) {
                        analyticsLogger.addHistory(1, "PrintScaling", equipment)
                    }
                    if (isExternalLaunch) {
                        analyticsLogger.addHistory(1, "ExtDocumentPrint", equipment)
                    }
                    val mediaTitle = PrinterSettings.getMediaName(printer!!.getDocPrintMedia())
                    if (mediaTitle != null) {
                        analyticsLogger.addHistory(1, mediaTitle, equipment)
                    }
                    val sizeTitle = PrinterSettings.getSizeName(printer!!.getDocPrintPaperSize())
                    if (sizeTitle != null) {
                        analyticsLogger.addHistory(1, sizeTitle, equipment)
                    }
                }
                analyticsLogger.initStorage()
            }

            // Stored before the preview is drawn, because updatePreviewImage and
            // updatePageCountText read it. Their exceptions are swallowed so a failed redraw does
            // not break status handling.
            lastPrintedCount = printedSheets
            try {
                updatePreviewImage()
                updatePageCountText()
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    /**
     * Draws only after refreshUi has bound the preview views and updateStatus has run at least
     * once. Before that, both counters are still -1.
     */
    fun refreshPreview() {
        if (::previewImageView.isInitialized && ::previewProgressBar.isInitialized &&
            ::previewRetryImageView.isInitialized && lastPrintedCount >= 0 && totalPageCount >= 0) {
            updatePreviewImage()
            updatePageCountText()
        }
    }

    /**
     * サマリ行の表示切り替えを行います。
     *
     * @param visibility
     */
    fun setSummaryVisibility(visibility: Int) {
        // Looks the four views up by id on each call, so it works before and after refreshUi
        // rebinds the fields.
        findViewById<View>(R.id.ij_printing_activity_refresh_ui)!!.visibility = visibility
        findViewById<View>(R.id.detail_text_view)!!.visibility = visibility
        findViewById<View>(R.id.ij_printing_activity_refresh_ui_2d0)!!.visibility = visibility
        findViewById<View>(R.id.support_text_view)!!.visibility = visibility
    }

    /**
     * The pixel format is set once the window exists, which is the earliest point the window can
     * take it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // ウィンドウのピクセルフォーマットをRGBAとする
        window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Without a layout (setup stopped early) there are no views to refresh.
        if (findViewById<View>(R.id.toolbar_6b0) == null) {
            return
        }
        // Rebinds the views and restores their state, then redraws the preview against the new
        // views.
        refreshUi()
        refreshPreview()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The manager and the start flag are set before any early return, because onDestroy,
        // finish and onCreateDialog use them on every path.
        localBroadcastManager = LocalBroadcastManager.getInstance(this)

        isServiceStarted = false

        contentResolver
        analyticsLogger = PrinterSettings.getInstance()
        isErrorReported = false

        // Both view models are created before their events are observed. AppInfoViewModel needs
        // the repository through its factory.
        printerRepository2 = AppModule.create(application).buildUseCase()
        printViewModel = ViewModelProvider(this).get(TripleEventViewModel::class.java)
        printerStatusViewModel =
            ViewModelProvider(this, AppInfoViewModel.Factory(printerRepository2)).get(
                AppInfoViewModel::class.java
            )

        printViewModel.reviewLaunchEvent.observe(this, ReviewLaunchObserver(this))
        printViewModel.activityEvent.observe(this, ActivityEventObserver(this, 1))
        printViewModel.cloudInfoEvent.observe(this, CloudInfoObserver(this, 1))

        printerStatusViewModel.showEventAlias.observe(this, DialogObserver(this, 1))
        printerStatusViewModel.finishEventAlias.observe(this, ErrorDialogObserver(this))

        // The default is overwritten a few steps later by JobOptions.rangeEnd.
        this.contentType = defaultContentType

        // Intent の内容を解釈する
        val intent = intent
        // Missing or wrong-typed extras become empty defaults. A PrintJobInfo without items throws
        // IllegalStateException, so a page list is required.
        val parcelableMisc = intent.getParcelableExtra<Parcelable>("params.MISC")
        val mMisc = if (parcelableMisc is JobOptions) parcelableMisc else JobOptions()

        val parcelablePrint = intent.getParcelableExtra<Parcelable>("params.PRINT")
        val printJobInfo = if (parcelablePrint is PrintJobInfo) parcelablePrint else PrintJobInfo()

        this.contentType = mMisc.rangeEnd
        this.pages = printJobInfo.items ?: throw IllegalStateException()
        this.extraInfo = printJobInfo.jobName
        this.jobInfo = printJobInfo.previewUrl
        this.documentUri = printJobInfo.imageUri
        this.layoutMode = printJobInfo.colorMode
        this.scaleMode = printJobInfo.quality
        isCapture = mMisc.borderless
        isApricotLinked = mMisc.isApricotLinked
        forceSingleCopy = mMisc.forceSingleCopy

        hasContentsId = mMisc.printDate
        contentsId = mMisc.colorProfile
        isParts = mMisc.watermark
        contentsType = mMisc.outputName
        isWebInfoPrint = mMisc.isWebInfoPrint

        autoSetting = mMisc.printAfterSetting

        // In auto-setting mode the printer comes from a new IjPrinterManager. Otherwise it is
        // printerManager's current printer.
        val manager = IjPrinterManager(this)
        printer = if (autoSetting) {
            manager.getSelectedPrinter(autoSetting)
        } else {
            printerManager.getCurrentPrinter() as PrinterDevice?
        }

        val device = printer
        // With no printer, dialog 11 is shown and onCreate returns before setContentView, so none
        // of the print views exist.
        if (device == null) {
            showDialogSafely(11)
            return
        }

        // For capture prints, one crop rectangle is computed from the paper's margins and applied
        // to every page.
        if (isCapture) {
            // キャプチャ印刷では用紙の余白に合わせてトリミングする
            val paperSize = mMisc.paperSize
            val isDuplex = device is IjCsPrinterExtension &&
                getPrintSettings()!!.duplex != 1 && getPrintSettings()!!.duplex != 65535
            val paperMarginCalc = PaperMarginCalc()
            var sizeInfo: CLSSPaperSizeInfo? = null
            paperMarginCalc.margins = null
            paperMarginCalc.paperSize = paperSize
            // The two-sided flag is stored in the field named borderless. It is read back below as
            // duplex to choose margins.
            paperMarginCalc.borderless = isDuplex
            val paperSizeId = paperMarginCalc.getPaperSizeCode()
            try {
                // Outward paper width and height come from CLSSUtility. A CLSS_Exception is
                // rethrown as IllegalStateException, so the activity cannot continue without them.
                paperMarginCalc.paperWidth = CLSSUtility.getPaperOutwardSizeWidth(paperSizeId)
                paperMarginCalc.paperHeight = CLSSUtility.getPaperOutwardSizeHeight(paperSizeId)
            } catch (e: CLSS_Exception) {
                throw IllegalStateException("An unexpected error.")
            }
            val availableSizes = printer!!.getAvailablePrintSizeDetails()
            val targetSizeId = paperMarginCalc.getPaperSizeCode()
            // Finds the printer's size entry whose id matches this paper. If there is none,
            // sizeInfo stays null and the default margins are used.
            for (info in availableSizes) {
                if (info.papersizeID == targetSizeId) {
                    sizeInfo = info
                    break
                }
            }
            val sizeType = paperMarginCalc.paperSize
            val duplex = paperMarginCalc.borderless
            // プリンターの余白がすべて有効ならそれを使い、そうでなければ既定の余白を使う
            val printerMargins = if (sizeInfo == null) null else if (duplex) sizeInfo.marginDuplex else sizeInfo.marginBorder
            if (printerMargins != null && printerMargins[0] != 0 && printerMargins[1] != 0 &&
                printerMargins[2] != 0 && printerMargins[3] != 0) {
                paperMarginCalc.margins = printerMargins
            } else {
                // Size types 1 to 4 have default margin sets chosen by size and the two-sided
                // flag. Any other size type throws.
                paperMarginCalc.margins = when (sizeType) {
                    1, 2 -> if (duplex) PaperMarginCalc.landscapeBoundsSmall else PaperMarginCalc.portraitBoundsSmall
                    3, 4 -> if (duplex) PaperMarginCalc.landscapeBoundsLarge else PaperMarginCalc.portraitBoundsLarge
                    else -> throw IllegalStateException("Unexpected size value: $sizeType")
                }
            }
            val margins = paperMarginCalc.margins
            // Size types 2 and 4 take left and top from margins[0] and margins[3], and right and
            // bottom from height − margins[2] and width − margins[1]. Types 1 and 3 use margins[1]
            // and margins[0], then width − margins[3] and height − margins[2]. Each value goes
            // through hundredthMmToDots.
            val drawMargin = if (sizeType != 1 && sizeType != 3) {
                RectF(
                    PaperMarginCalc.hundredthMmToDots(margins[0]),
                    PaperMarginCalc.hundredthMmToDots(margins[3]),
                    PaperMarginCalc.hundredthMmToDots(paperMarginCalc.paperHeight - margins[2]),
                    PaperMarginCalc.hundredthMmToDots(paperMarginCalc.paperWidth - margins[1])
                )
            } else {
                RectF(
                    PaperMarginCalc.hundredthMmToDots(margins[1]),
                    PaperMarginCalc.hundredthMmToDots(margins[0]),
                    PaperMarginCalc.hundredthMmToDots(paperMarginCalc.paperWidth - margins[3]),
                    PaperMarginCalc.hundredthMmToDots(paperMarginCalc.paperHeight - margins[2])
                )
            }
            val pagesTemp = ArrayList<ImageData>()
            for (page in pages!!) {
                // Every page is marked for trimming with the same crop rectangle. The print-count
                // history later reads trimmed per page.
                page.trimmed = true
                page.trimRect = drawMargin
                pagesTemp.add(page)
            }
            pages = pagesTemp
        }

        // The printed-once flag is set and saved the first time this printer prints, through the
        // same auto-setting split as elsewhere.
        if (!device.isPrintExecuted()) {
            device.setPrintExecuted(true)
            if (autoSetting) {
                printerManager.setSelectedPrinter(IjCsPrinterExtension.cast(device), true)
            } else {
                printerManager.savePrinter(device)
            }
        }

        // Copies come from the settings that match the content type, because printUris and
        // finishWithResult both depend on them.
        if (this.contentType == 0) {
            copies = device.getImgPrintCopies()
        } else {
            copies = device.getDocPrintCopies()
        }

        val items = pages!!

        // イメージがセットされていない場合は終了
        if (items.size == 0) {
            // A job with no pages stops at dialog 6, whose OK button returns a cancelled result.
            showDialogSafely(6)
            return
        }

        // 読み込めるイメージのリストを作成
        val images = selectedUris
        images.clear()

        val imageCount = items.size
        // Walks from the last page to the first and opens each stream only to prove the URI is
        // readable, then closes it. A null URI, an open failure or an out-of-memory error shows
        // dialog 6 and ends onCreate without a layout.
        for (j in imageCount - 1 downTo 0) {
            try {
                val uri = items[j].uri
                if (uri == null) {
                    showDialogSafely(6)
                    return
                }
                var stream: InputStream? = null
                try {
                    stream = this.contentResolver.openInputStream(uri)
                } catch (e: OutOfMemoryError) {
                    e.toString()
                    System.gc()
                    showDialogSafely(6)
                    return
                } catch (e: Exception) {
                    e.toString()
                    showDialogSafely(6)
                    return
                }

                try {
                    stream?.close()
                } catch (e: IOException) {
                    e.toString()
                }

                images.add(uri)
            } catch (e: Exception) {
                e.toString()
                showDialogSafely(6)
                return
            }
        }

        if (imageCount != images.size) {
            showDialogSafely(11)
            return
        }

        // Starts BackgroundWorker on a plain thread with this activity.
        Thread(BackgroundWorker(this)).start()

        val reverseImages = reversedUris
        reverseImages.clear()

        // Reverses selectedUris back into pages order, for the thumbnail position lookup in
        // updatePreviewImage.
        for (i in images.size - 1 downTo 0) {
            reverseImages.add(images[i])
        }

        val settingMessage = PrinterSettings.getModelDisplayName(printer)
        // Counts one print attempt, plus external-launch and connection-kind counters, before the
        // service starts, then persists them.
        analyticsLogger.addHistory(1, "PrintTimes", settingMessage)
        if (isExternalLaunch) {
            analyticsLogger.addHistory(1, "ExtPrintTimes", settingMessage)
        }
        if (printer!!.getConnectionType() == 2) {
            analyticsLogger.addHistory(1, "WifiDirectPrint", settingMessage)
        } else if (printer!!.isSameAsConnectedAP(this)) {
            analyticsLogger.addHistory(1, "APPrint", settingMessage)
        }
        analyticsLogger.initStorage()

        // 他の印刷処理中でなければサービスを起動
        if (SingleUseGate.tryEnter()) {
            isServiceStarted = true

            val serviceIntent = Intent(this, PrintService::class.java)
            try {
                // The service is started and then bound, so it keeps running after the binding
                // ends. An IllegalStateException from either call shows dialog 11.
                startService(serviceIntent)
                bindService(serviceIntent, printServiceConnection, Context.BIND_AUTO_CREATE)
            } catch (e: IllegalStateException) {
                showDialogSafely(11)
            }
        } else {
            showDialogSafely(8)
            if (!isErrorReported) {
                ResultReporter.reportResult(printer, analyticsLogger, "PrintError", 1)
                isErrorReported = true
            }
        }

        // Reached on every path past the page check, including the busy and failed-start ones.
        // Views are bound only later, by refreshUi once the service connects.
        setContentView(R.layout.activity_ij_printing)
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // The receiver is removed before any dialog is built, so status broadcasts cannot change
        // the screen behind it.
        if (isReceiverRegistered) {
            localBroadcastManager.unregisterReceiver(printStatusReceiver)
            isReceiverRegistered = false
        }

        val d = super.onCreateDialog(id)

        when (id) {
            11 -> {
                // 印刷サービスへの接続エラー
                val dialog = DialogUtils.createMessageDialog(
                    this,
                    getString(R.string.ij_printer_setup_network_setting_activity_message_4ec),
                    getString(R.string.result_handler2_message_4dc)
                )
                // Dialog 11 ends the screen on cancel with RESULT_CANCELED, and its showing marks
                // the user as notified.
                dialog.setOnCancelListener {
                    finishWithResult(0, Intent(), false)
                    finish()
                }
                dialog.setOnShowListener {
                    isUserNotified = true
                }
                return dialog
            }
            // Dialog 8 sets its result with showAd true, so only the plain result is returned, and
            // its showing sets isDialogShown.
            8 -> {
                // 他の印刷処理中
                return AlertDialogBuilder(this)
                    .setMessage(R.string.ij_printer_setup_network_setting_activity_message)
                    .setPositiveButton(R.string.dialog_ok) { _, _ ->
                        finishWithResult(0, Intent(), true)
                        finish()
                    }.create()
                    .apply {
                        setOnShowListener { isDialogShown = true }
                    }
            }
            // Dialog 6 returns a cancelled result and finishes on OK, and its showing marks the
            // user as notified.
            6 -> {
                // 印刷対象のイメージを読み込めない
                return AlertDialogBuilder(this)
                    .setMessage(R.string.image_query_callback_empty)
                    .setPositiveButton(R.string.dialog_ok) { _, _ ->
                        finishWithResult(0, Intent(), false)
                        finish()
                    }.create()
                    .apply {
                        setOnShowListener { isUserNotified = true }
                    }
            }
        }

        // Ids not handled above fall back to the superclass dialog.
        return d
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown on this screen.
        return false
    }

    override fun onDestroy() {
        // Releases the network by connection type, mirroring the request that PrintConnectThread
        // made.
        if (printer == null) {
            // No printer was loaded, so no network was taken.
        } else if (printer!!.connectionType == 2) {
            NetworkHelper.releaseCellular("print_via_wifi_direct")
        } else {
            NetworkHelper.releaseWifi("print_via_wifi")
        }

        // The gate and binding are released here too, in case finish never ran. The flags keep
        // each release from happening twice.
        if (isServiceStarted) {
            SingleUseGate.release()
            isServiceStarted = false
        }
        if (isServiceBound) {
            isServiceBound = false
            unbindService(printServiceConnection)
        }

        // Stops the foreground service through the notification holder, if one is bound.
        val connection = NotificationHelper.holder
        val service = if (connection == null) null else connection.boundService
        service?.stopForegroundService()

        super.onDestroy()
    }

    override fun onPause() {
        // While printing is in progress, the move to the background is logged once and an ongoing
        // notification is shown.
        if (isServiceBound && printService != null) {
            pauseTimeMillis = System.currentTimeMillis()
            if (!isBackgroundReported) {
                val printCount = getPrintCount()

                if (printer is IjCsPrinterExtension) {
                    val bundle = Bundle()
                    bundle.putInt("print_count", printCount)
                    bundle.putInt("copy_count", copies)
                    bundle.putString("connection_type", PrinterLabels.getNetworkConnectionType(printer!!))
                    bundle.putString("printer_name", printer!!.getModelName())

                    if (isCapture) {
                        bundle.putString("file_type", "capture")
                    } else if (this.contentType == 0) {
                        bundle.putString("file_type", "photo")
                    } else {
                        bundle.putString("file_type", "document")
                    }

                    val device = printer
                    if (device is IjCsPrinterExtension) {
                        val extension = device
                        if (this.contentType == 0) {
                            bundle.putString("media_type", PrinterLabels.getMediaType(extension.getImgPrintMedia()))
                            bundle.putString("media_size", PrinterLabels.getPageSizeName(extension.getImgPrintPaperSize()))
                            bundle.putString("color_mode", PrinterLabels.getColorMode(extension.getImgPrintColor()))
                            bundle.putString("duplex", PrinterLabels.getDuplexMode(extension.getImgPrintDuplex()))
                            bundle.putString("border", PrinterLabels.getBorderMode(extension.getImgPrintBorder()))
                            bundle.putString("extension_amount", PrinterLabels.getQualityLevel(extension.getImgBorderlessextension()))
                            if (extension.getImgImagecorrection() == 2) {
                                bundle.putString("auto_photo_fix", "on")
                            } else {
                                bundle.putString("auto_photo_fix", "off")
                            }
                            if (extension.getImgSharpness() == 2) {
                                bundle.putString("sharpness", "on")
                            } else {
                                bundle.putString("sharpness", "off")
                            }
                        } else {
                            bundle.putString("media_type", PrinterLabels.getMediaType(extension.getDocPrintMedia()))
                            bundle.putString("media_size", PrinterLabels.getPageSizeName(extension.getDocPrintPaperSize()))
                            if (extension.getDocPrintscaling() != 2 && extension.getDocPrintscaling() != 1) {
                                bundle.putString("same_size", "off")
                            } else {
                                bundle.putString("same_size", "on")
                            }
                            bundle.putString("color_mode", PrinterLabels.getColorMode(extension.getDocPrintColor()))
                            bundle.putString("duplex", PrinterLabels.getDuplexMode(extension.getDocPrintDuplex()))
                            bundle.putString("border", PrinterLabels.getBorderMode(extension.getDocPrintBorder()))
                        }
                    }
                    if (autoSetting) {
                        bundle.putString("auto_setting", "on")
                    } else {
                        bundle.putString("auto_setting", "off")
                    }
                    if (isExternalLaunch) {
                        bundle.putString("launch_mode", "share")
                    } else {
                        bundle.putString("launch_mode", "app")
                    }
                    bundle.putString("from", BaseActivity.lastMessage)
                    val rssi = RestoreGuideUtils.getWifiSignalLevel(MyApplication.getAppContext()).toString()
                    // Unlike the cancel events, the check compares against 10 with ==, but the
                    // result is the same: a level of 10 is logged as the label.
                    bundle.putString("rssi", if (rssi == 10.toString()) "error_wifi_intensity" else rssi)

                    bundle.putString("detail", PrinterLabels.getPrinterStatus(lastPrintState))

                    val code = supportCode
                    bundle.putString("support_code", if (code == null || code.isEmpty()) "none" else code)
                    val backgroundTimeMillSec = pauseTimeMillis - printStartTimeMillis
                    bundle.putLong("time", TimeUnit.MILLISECONDS.toSeconds(backgroundTimeMillSec))
                    AnalyticsLogger.logEvent("ij_cs_print_background", bundle)
                }
                isBackgroundReported = true
            }
            // The notification text names the job as a photo or document print by contentType.
            NotificationHelper.showOngoingNotification(
                getString(R.string.ui_state_collector_text_6d9, getString(if (contentType == 0) R.string.ij_printing_activity_description_2 else R.string.ij_printing_activity_description_1))
            )
        }

        super.onPause()
        // onResumeで登録を行うのに合わせて解除する
        if (isReceiverRegistered) {
            localBroadcastManager.unregisterReceiver(printStatusReceiver)
            isReceiverRegistered = false
        }

        // サムネイル生成を停止
        val loader = thumbnailLoader
        // Stopping and dropping the loader frees thumbnail work while hidden. onResume creates a
        // new one.
        if (loader != null) {
            loader.stop()
            thumbnailLoader = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Back in the foreground, the foreground service started for the background period is
        // stopped.
        val connection = NotificationHelper.holder
        val service = if (connection == null) null else connection.boundService
        service?.stopForegroundService()

        AnalyticsLogger.logScreenView("Printing")

        // An empty selectedUris means onCreate stopped early, so there is no job to display or
        // listen to.
        if (selectedUris.size == 0) {
            return
        }

        if (this.contentType == 0) {
            // A new loader is given pages each time for photo jobs. It reports through uiHandler,
            // whose message 1 refreshes the preview.
            thumbnailLoader = PhotoPrintLoader()
            if (uiHandler == null) {
                uiHandler = Handler(Handler.Callback { message ->
                    when (message.what) {
                        1 -> refreshPreview()
                        2 -> showDialogSafely(11)
                    }
                    false
                })
            }
            thumbnailLoader!!.setItems(this, uiHandler, pages)
        }

        refreshPreview()

        // finish後は何も処理しない
        if (isFinishRequested) {
            return
        }

        // レシーバーを登録
        val filter = IntentFilter()
        filter.addAction("action.print_service.notify_status")
        filter.addAction("action.print_service.notify_sheets")
        filter.addAction("action.print_service.notify_pages")
        filter.addAction("action.print_service.notify_ip_resolved")

        // Registered for the four service actions that PrintStatusReceiver handles.
        localBroadcastManager.registerReceiver(printStatusReceiver, filter)
        isReceiverRegistered = true

        MimeTypes.ensureDirectories(this)

        // Broadcasts sent while the screen was hidden were missed, so progress, status and support
        // code are pulled from the service. printedPages restarts at 0.
        if (isServiceBound) {
            val printService = printService!!
            printedSheets = printService.progress
            printedPages = 0
            // Status and support code are each read while holding the service object's monitor.
            val status = synchronized(printService) {
                printService.status
            }
            val sc: String? = synchronized(printService) {
                printService.supportCode
            }

            updateStatus(status, sc, isStatusChanged(status, sc))

            // If the service resolved the printer's address while the screen was hidden, the
            // access point name is updated now.
            if (this.printService!!.ipResolved) {
                updateConnectedApparatus()
            }
        }
    }

    /**
     * 印刷完了画面を描画します。
     */
    fun showCompletion() {
        // Shows the finished screen. The receiver is removed so later broadcasts cannot overwrite
        // it. The text and icon depend on whether the service still lists pending pages. An
        // out-of-memory error while loading the animated icon falls back to a static image.
        AnalyticsLogger.logScreenView("CompletePrinting")

        if (isReceiverRegistered) {
            localBroadcastManager.unregisterReceiver(printStatusReceiver)
            isReceiverRegistered = false
        }
        completeLayout.visibility = View.VISIBLE
        completeButton.isEnabled = true
        val completeIcon = findViewById<View>(R.id.complete_icon) as ImageView
        val completePrintText = findViewById<View>(R.id.complete_print_text) as TextView
        val service = printService!!
        if (service.pendingPageIndexes == null) {
            service.pendingPageIndexes = ArrayList()
        }
        if (service.pendingPageIndexes.size > 0) {
            // 印刷できなかったページがある場合
            completePrintText.setText(R.string.ij_printing_activity_complete_print_4da)
            try {
                completeIcon.setBackgroundResource(R.drawable.ic_ij_printing_activity_show_completion_466)
            } catch (e: OutOfMemoryError) {
                completeIcon.setBackgroundResource(0)
                completeIcon.setImageResource(R.drawable.ic_ij_printing_activity_show_completion_312)
            }
        } else {
            // すべて印刷できた場合
            completePrintText.setText(R.string.ij_printing_activity_complete_print)
            try {
                completeIcon.setBackgroundResource(R.drawable.ic_ij_printing_activity_show_completion)
            } catch (e: OutOfMemoryError) {
                completeIcon.setBackgroundResource(0)
                completeIcon.setImageResource(R.drawable.ic_ij_printing_activity_show_completion_26b)
            }
        }
        // The animation starts only if the background loaded as an AnimationDrawable. On the
        // fallback path the background is cleared, so nothing starts.
        val anim = completeIcon.background as AnimationDrawable?
        if (anim != null) {
            anim.start()
        }
    }

    /**
     * 印刷中のアニメーションを描画
     */
    fun showWaitingAnimation() {
        // Shows the waiting animation on the view for the current content type. If loading it runs
        // out of memory, the view is hidden instead.
        if (this.contentType == 0) {
            photoAnimView.visibility = View.VISIBLE
            try {
                photoAnimView.setBackgroundResource(R.drawable.ic_animated_dialog_fragment_on_create_dialog)
                (photoAnimView.background as AnimationDrawable).start()
            } catch (e: OutOfMemoryError) {
                photoAnimView.setBackgroundResource(0)
                photoAnimView.visibility = View.INVISIBLE
            }
        } else {
            docAnimView.visibility = View.VISIBLE
            try {
                docAnimView.setBackgroundResource(R.drawable.ic_animated_dialog_fragment_on_create_dialog)
                (docAnimView.background as AnimationDrawable).start()
            } catch (e: OutOfMemoryError) {
                docAnimView.setBackgroundResource(0)
                docAnimView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * メッセージ表示時のアニメーションを描画
     */
    fun showSuccessAnimation() {
        // Shows the message animation on the view for the current content type. If it runs out of
        // memory, a static image replaces it.
        if (this.contentType == 0) {
            photoAnimView.visibility = View.VISIBLE
            try {
                photoAnimView.setBackgroundResource(R.drawable.ic_ij_printing_activity_show_completion_466)
                (photoAnimView.background as AnimationDrawable).start()
            } catch (e: OutOfMemoryError) {
                photoAnimView.setBackgroundResource(0)
                photoAnimView.setImageResource(R.drawable.ic_ij_printing_activity_show_completion_312)
            }
        } else {
            docAnimView.visibility = View.VISIBLE
            try {
                docAnimView.setBackgroundResource(R.drawable.ic_ij_printing_activity_show_completion_466)
                (docAnimView.background as AnimationDrawable).start()
            } catch (e: OutOfMemoryError) {
                docAnimView.setBackgroundResource(0)
                docAnimView.setImageResource(R.drawable.ic_ij_printing_activity_show_completion_312)
            }
        }
    }

    /**
     * 印刷ページ数を描画します。
     */
    fun updatePageCountText() {
        // A missing printer or missing settings shows "error" in place of the count.
        val printer = printer
        if (printer == null) {
            pageCountView.text = "error"
            return
        }

        var total = totalPageCount

        if (printer is IjCsPrinterExtension) {
            val settings = getPrintSettings()
            if (settings == null) {
                pageCountView.text = "error"
                return
            }
            // 両面印刷時は枚数を半分にする
            if (settings.duplex != 1 && settings.duplex != 65535) {
                // Two-sided jobs count sheets, rounding up, so 7 pages show as 4.
                total = ceil(total / 2.0).toInt()
            }
        }

        // Shows the sheet in progress, capped at the total. With a total of 4, lastPrintedCount 0
        // shows 1 and lastPrintedCount 5 shows 4.
        val done = Math.min(lastPrintedCount + 1, total)
        val body = String.format(getString(R.string.ij_printing_activity_text_604), done, total)
        pageCountView.text = body
    }

    /**
     * 印刷中のページのプレビュー画像を描画します。
     */
    fun updatePreviewImage() {
        // Photo jobs only, and never for IjPrinter. A lastPrintedCount equal to the printUris size
        // shows the last entry, so 6 of 6 shows index 5.
        if (this.contentType == 0) {
            val images = printUris
            if (images.size != 0) {
                val order = reversedUris
                if (order.size != 0 && lastPrintedCount <= images.size && printer !is IjPrinter) {
                    val index = if (lastPrintedCount == images.size) images.size - 1 else lastPrintedCount

                    // プレビュー画像の最大サイズを計算する
                    val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                    val contentWidth = display.width
                    val contentHeight = display.height
                    // Thumbnails are requested square, at the display's shorter side.
                    val thumbSize = if (contentWidth > contentHeight) contentHeight else contentWidth

                    var rotated = true
                    val thumb: Bitmap?
                    val loader = thumbnailLoader
                    if (loader != null) {
                        // 印刷順とサムネイルの格納順が逆であるため位置を変換する
                        val position = order.indexOf(images[index])
                        // A missing thumbnail is queued for loading and the spinner is shown until
                        // it arrives.
                        thumb = loader.getCachedBitmap(position)
                        if (thumb == null) {
                            loader.enqueue(position, thumbSize, thumbSize, 0)
                        }
                        rotated = loader.isRotated(position)
                    } else {
                        thumb = null
                    }

                    if (thumb == null) {
                        previewImageView.visibility = View.INVISIBLE
                        previewProgressBar.visibility = View.VISIBLE
                        previewRetryImageView.visibility = View.INVISIBLE
                    } else if (!rotated) {
                        previewRetryImageView.visibility = View.VISIBLE
                        previewProgressBar.visibility = View.INVISIBLE
                        previewImageView.visibility = View.INVISIBLE
                    } else {
                        previewImageView.visibility = View.VISIBLE
                        previewProgressBar.visibility = View.INVISIBLE
                        previewRetryImageView.visibility = View.INVISIBLE
                    }

                    previewImageView.setImageBitmap(thumb)
                }
            }
        }
    }

    /**
     * 印刷状態を受け取るレシーバー
     */
    inner class PrintStatusReceiver : BroadcastReceiver() {
        /**
         * Page and sheet counts force a redraw. Status messages redraw only when status or support
         * code actually changed.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "action.print_service.notify_pages" -> {
                    printedPages = intent.getIntExtra("extra.num_printed_pages", 0)
                    updateStatus(currentStatus, supportCode, true)
                }
                "action.print_service.notify_ip_resolved" -> {
                    updateConnectedApparatus()
                }
                "action.print_service.notify_sheets" -> {
                    printedSheets = intent.getIntExtra("extra.num_printed_sheets", 0)
                    updateStatus(currentStatus, supportCode, true)
                }
                "action.print_service.notify_status" -> {
                    val status = intent.getIntExtra("extra.status", 0)
                    val supportCode = intent.getStringExtra("extra.support_code")
                    updateStatus(status, supportCode, isStatusChanged(status, supportCode))
                }
            }
        }
    }

    /**
     * 回線を確保してから印刷を開始するスレッド
     */
    inner class PrintConnectThread : Thread() {
        /**
         * Runs at background priority. It requests the network that matches the connection type,
         * for connection type 2 through requestCellular, and only then hands the job to the
         * service. An interrupt while waiting returns without printing.
         */
        override fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

            try {
                if (printer!!.getConnectionType() == 2) {
                    NetworkHelper.requestCellular("print_via_wifi_direct")
                } else {
                    NetworkHelper.requestWifi("print_via_wifi")
                }
            } catch (e: InterruptedException) {
                return
            }

            // IjCsPrinterExtension printers get their PrintSettings. Every other device is sent
            // with LfPrintSettings.
            val device = printer
            if (device is IjCsPrinterExtension) {
                printService!!.startPrint(
                    device,
                    getPrintSettings(),
                    pages,
                    extraInfo,
                    documentUri,
                    layoutMode,
                    scaleMode,
                    forceSingleCopy,
                    jobInfo
                )
            } else {
                printService!!.startPrint(
                    device,
                    getLfPrintSettings(),
                    pages,
                    extraInfo,
                    documentUri,
                    layoutMode,
                    scaleMode,
                    forceSingleCopy,
                    jobInfo
                )
            }
        }
    }

    /**
     * All four functions close the screen the same way, through superFinish, without the teardown
     * in the overridden finish.
     */
    companion object {
        @JvmStatic
        fun finishImmediately(activity: IJPrintingActivity) {
            activity.superFinish()
        }

        @JvmStatic
        fun closeImmediately(activity: IJPrintingActivity) {
            activity.superFinish()
        }

        @JvmStatic
        fun exitImmediately(activity: IJPrintingActivity) {
            activity.superFinish()
        }

        @JvmStatic
        fun leaveImmediately(activity: IJPrintingActivity) {
            activity.superFinish()
        }
    }
}
