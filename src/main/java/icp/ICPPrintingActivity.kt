/*
 * Runs a print job for a list of images or documents on the selected network printer through a
 * bound ICPService, shows its progress, and ends with a result dialog or finish. onCreate checks
 * that every input URI can be opened, reads the copy count, writes history entries, then starts
 * and binds the service. When the binding arrives, onServiceConnected takes SingleUseGate, builds
 * the queue (the inputs repeated once per copy) and starts PrintThread. PrintThread prepares the
 * image URIs, sends one request, polls the service status and posts each snapshot to
 * StatusHandler, which calls updateProgress on the main thread. A final outcome code goes through
 * handleStatus to a dialog or finish; the static cancelRequested flag set by the cancel button is
 * how the UI asks the polling loop to stop.
 */
package icp

import android.content.ComponentName
import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Parcelable
import android.os.RemoteException
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.obratia.FinishOrResultTask
import app.obratia.PrintPayload
import app.obratia.PrintSettings
import app.obratia.PrinterDevice
import app.obratia.ResolutionTask
import app.dialog.AlertDialogBuilder
import app.dialog3.DialogUtils
import app.exif.BitmapLoadTask
import app.exif.ImageData
import app.exif.ImageSaver
import app.media.MediaFiles
import app.media.MimeTypes
import app.net.NetUtils
import app.net.NetworkUtils
import app.net.Throttle
import app.printer.notify.PrinterSettings
import app.printer.notify.SingleUseGate
import app.tasks3.NetworkHelper
import app.webarchive.JobOptions
import app.webarchive.PrintJobInfo
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.helper.ProgressIndicator

/**
 * Fields marked below are written by PrintThread on its own thread and read by the main-thread
 * handlers, so they link the two sides of a run.
 */
class ICPPrintingActivity : PrinterConnectActivity() {

    /**
     * Set in onCreate from the PrintJobInfo extra, and onCreate throws if that list is null.
     * PrintThread loads each item, and onDestroy deletes any readable outputUri an item holds.
     */
    lateinit var items: List<ImageData>
    var printerDevice: PrinterDevice? = null
    /**
     * A value of 0 selects the image copy count, the image border, PhotoPrint history and the
     * thumbnail preview. Any other value selects the document counterparts and hides the preview
     * container.
     */
    var printMode = 0
    /**
     * Filled from the job's jobName. When it is null or empty, PrintThread re-saves items whose
     * format is non-zero through ImageSaver and sends the saved URIs. It is also sent as the
     * payload description.
     */
    var ipAddress: String? = null
    var savedContentResolver: ContentResolver? = null
    /**
     * Lets handleStatus write at most one PrintError or PrintCancel history entry per activity,
     * however many outcome codes arrive.
     */
    var statsLogged = false
    /**
     * Replaced on each onResume in mode 0 and stopped in onPause. It is null until the first
     * resume, and in that case updateThumbnail shows the loading state.
     */
    var thumbnailLoader: BitmapLoadTask? = null
    lateinit var messageHandler: StatusHandler
    /**
     * Input URIs in reverse item order. onCreate opens each one once to check that it is readable.
     */
    val sourceUris = ArrayList<Uri>()
    /**
     * sourceUris repeated copies times and rebuilt on each service connection. Its size becomes
     * totalCount, and currentIndex from the status snapshots is used as an index into it.
     */
    val queuedUris = ArrayList<Uri>()
    /**
     * The input URIs back in the original item order. The thumbnail loader is started with a copy
     * of this list, and updateThumbnail finds cache handles by position in it.
     */
    val thumbnailUris = ArrayList<Uri>()
    /**
     * Read from the printer's image or document copy count in onCreate. Dialog 4, shown for
     * outcome 3, resets that stored count to 1.
     */
    var copies = 1
    lateinit var logger: PrinterSettings
    /**
     * Set by updateProgress for statuses 8, 10, 13 and 14, and cleared on status 3 and at each job
     * start. handleStatus uses it to log an outcome of 2 or 6 as PrintError instead of
     * PrintCancel.
     */
    var hasError = false
    /**
     * Copied from the first selectedFlags entry of each polled snapshot. It chooses the dialog 4
     * message and that dialog's result code.
     */
    var jobCompleted = false
    /**
     * Copied from the first enabledFlags entry of each polled snapshot and sent with every
     * progress message.
     */
    var ipResolved = false
    /**
     * Created with the activity on the main thread. handleStatus uses it to post
     * FinishOrResultTask.
     */
    val uiHandler = Handler()
    /**
     * Non-null only from startService in onCreate until onDestroy, which checks it to decide
     * whether to unbind and stop the service.
     */
    var serviceIntent: Intent? = null
    var printService: IICPService? = null
    /**
     * Starts at most one print run per connection. It resets the progress snapshot and takes
     * SingleUseGate, and only then starts PrintThread, so a job started while another holds the
     * gate becomes outcome 4 and dialog 8.
     */
    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            // Uses the in-process implementation when the binder is local; otherwise it wraps the
            // remote binder in IICPService.Stub.Proxy2.
            val proxy: IICPService? = when {
                service == null -> null
                else -> {
                    val iface = service.queryLocalInterface("icp.IICPService")
                    if (iface is IICPService) {
                        iface
                    } else {
                        val stubProxy = IICPService.Stub.Proxy2()
                        stubProxy.remote = service
                        stubProxy
                    }
                }
            }
            printService = proxy
            // Clearing lastStats makes initViews start from its initial stats array instead of a
            // snapshot from an earlier run.
            lastStats = null
            displayedProgress = 0

            // printing stays true until PrintThread finishes or the gate is refused, so a
            // reconnection during a run does not start a second thread.
            if (!printing) {
                printing = true
                val device = printerDevice
                if (device == null) {
                    showDialog(11)
                    printing = false
                } else {
                    // The gate stays held during the run; PrintThread releases it when the send
                    // attempt ends or is cancelled.
                    if (!SingleUseGate.tryEnter()) {
                        sendStatus(4)
                        printing = false
                        return
                    }
                    // cancelRequested is static, so it must be cleared here; otherwise a cancel
                    // left over from an earlier job would stop this one at its first poll.
                    cancelRequested = false
                    hasError = false
                    // Example: inputs X and Y with copies 3 give queuedUris X,Y,X,Y,X,Y and a
                    // totalCount of 6.
                    val src = ArrayList(sourceUris)
                    queuedUris.clear()
                    for (i in 0 until copies) {
                        queuedUris.addAll(src)
                    }
                    PrintThread(this@ICPPrintingActivity).start()
                    // Runs only after queuedUris is filled, because initViews takes totalCount
                    // from its size.
                    initViews()
                }
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            printService = null
        }
    }
    var printing = false
    var successCount = 0
    lateinit var titleText: TextView
    lateinit var progressText: TextView
    lateinit var messageText: TextView
    lateinit var previewContainer: FrameLayout
    lateinit var previewFrame: View
    lateinit var previewImage: ImageView
    lateinit var errorImage: ImageView
    lateinit var loadingBar: ProgressBar
    lateinit var progressIndicator: ProgressIndicator
    lateinit var doneButton: TextView
    lateinit var cancelButton: TextView
    var lastStatus = -1
    var progressValue = 0
    var currentIndex = -1
    var totalCount = -1
    var lastStats: IntArray? = null
    var displayedProgress = 0
    lateinit var callbackHandler: Handler

    /**
     * Writes the per-mode history entry, plus an Ext-prefixed one for external launches, then
     * calls initStorage. Modes other than 0 and 1 record nothing before initStorage. It runs for
     * each finished item while analysis consent is AGREE, and once more on outcome 3.
     */
    fun logPrintStart() {
        val model = PrinterSettings.getModelDisplayName(printerDevice)
        when (printMode) {
            0 -> {
                logger.addHistory(1, "PhotoPrint", model)
                if (isExternalLaunch) {
                    logger.addHistory(1, "ExtPhotoPrint", model)
                }
            }

            1 -> {
                logger.addHistory(1, "DocumentPrint", model)
                if (isExternalLaunch) {
                    logger.addHistory(1, "ExtDocumentPrint", model)
                }
            }
        }
        logger.initStorage()
    }

    /**
     * Binds every view of the current layout. It must run again after each setContentView, because
     * onConfigurationChanged inflates a new layout. It also re-attaches the cancel listener and
     * re-applies the last snapshot.
     */
    fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.jb1)!!
        toolbar.setTitle(R.string.js6)
        setSupportActionBar(toolbar)
        titleText = findViewById<View>(R.id.px2) as TextView
        titleText.text = ""
        previewContainer = findViewById<View>(R.id.px5) as FrameLayout
        previewFrame = findViewById<View>(R.id.px3)!!
        previewImage = findViewById<View>(R.id.px1) as ImageView
        errorImage = findViewById<View>(R.id.pxw) as ImageView
        loadingBar = findViewById<View>(R.id.px6) as ProgressBar
        if (printMode != 0) {
            previewContainer.visibility = View.INVISIBLE
        }
        progressIndicator = findViewById<View>(R.id.px7) as ProgressIndicator
        // updateProgress computes its values on this 0–10000 scale.
        progressIndicator.setMax(10000)
        progressText = findViewById<View>(R.id.px0) as TextView
        progressText.visibility = View.GONE
        progressText.text = ""
        messageText = findViewById<View>(R.id.pwk) as TextView
        messageText.visibility = View.GONE
        messageText.text = ""
        doneButton = findViewById<View>(R.id.iw2) as TextView
        doneButton.visibility = View.INVISIBLE
        doneButton.isEnabled = false
        cancelButton = findViewById<View>(R.id.ipy) as TextView
        // The click only sets the shared flag. PrintThread sees it at its next loop pass, calls
        // stop on the service and reports outcome 2.
        cancelButton.setOnClickListener {
            cancelRequested = true
            cancelButton.isEnabled = false
            titleText.text = getString(R.string.or_)
        }
        val modelName = printerDevice?.modelName
        if (modelName != null) {
            modelName.replace(" ", "%20")
        }
        totalCount = queuedUris.size
        val stats = lastStats
        // With no saved stats the view starts as status 2, item 0, progress 0. Otherwise
        // lastStatus is reset so that updateProgress re-applies the title and visibilities to the
        // newly inflated views.
        if (stats == null) {
            updateProgress(false, intArrayOf(2, 0, queuedUris.size, 0))
        } else {
            lastStatus = -1
            updateProgress(false, stats)
        }
    }

    /**
     * Outcome codes travel under the messenger key so that StatusHandler can defer them while the
     * activity is paused. A code of 1 would be taken as a progress message with no stats and
     * ignored.
     */
    fun sendStatus(status: Int) {
        val msg = messageHandler.obtainMessage()
        val bundle = Bundle()
        bundle.putInt("messenger", status)
        msg.data = bundle
        messageHandler.sendMessage(msg)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event == null) return false
        // Key code 4 is the back key. Consuming it means the activity ends only through its
        // dialogs or handleStatus.
        return if (event.keyCode == 4) true else super.dispatchKeyEvent(event)
    }

    /**
     * Renders one snapshot laid out as [status, current item, _, item progress]; stats[2] is not
     * read here. Arrays shorter than four are stored but not drawn. Text and buttons change only
     * when the status differs from lastStatus. The bar is recomputed only for statuses 1 to 3. A
     * change of item triggers history, successCount and the thumbnail.
     */
    fun updateProgress(ipResolved: Boolean, stats: IntArray?) {
        lastStats = stats
        if (stats == null || stats.size < 4) {
            return
        }

        // totalCount is still -1 if a snapshot arrives before initViews. A count of zero returns
        // early, which also keeps the divisions by count below from failing.
        if (totalCount < 0) {
            totalCount = queuedUris.size
        }
        val count = totalCount
        if (count <= 0) {
            return
        }
        val currentItem = stats[1]
        val progress = stats[3]
        val status = stats[0]
        // A resolved flag stores the current Wi-Fi SSID on the printer when one can be read, and
        // the printer is saved either way.
        if (ipResolved) {
            val device = printerDevice
            val ssid = NetworkUtils.getWifiSsid(this)
            if (ssid != null) {
                device!!.connectedSsid = ssid
            }
            printerRepository.savePrinter(printerDevice)
        }

        if (status != lastStatus) {
            var statusMessage = getString(R.string.os3)
            // Statuses not listed keep the default message. Statuses 8 and 13 also switch the
            // indicator off and relabel the cancel button.
            when (status) {
                3 -> {
                    hasError = false
                }

                5 -> {
                    statusMessage = getString(R.string.os_)
                }

                6 -> {
                    statusMessage = getString(R.string.oqv)
                }

                7 -> {
                    statusMessage = getString(R.string.otz)
                }

                8 -> {
                    progressIndicator.setVisibility(false)
                    cancelButton.setText(R.string.ali)
                    statusMessage = getString(R.string.op3)
                    hasError = true
                }

                9 -> {
                    statusMessage = getString(R.string.opx)
                }

                10, 14 -> {
                    statusMessage = getString(R.string.oqv)
                    hasError = true
                }

                13 -> {
                    progressIndicator.setVisibility(false)
                    cancelButton.setText(R.string.ali)
                    statusMessage = getString(R.string.os6)
                    hasError = true
                }
            }
            lastStatus = status

            // Status 3 shows the item counter, statuses 1 and 2 show only the default title, and
            // every other status shows the message chosen above.
            when (status) {
                1, 2 -> {
                    titleText.setText(R.string.os3)
                    progressText.visibility = View.GONE
                    messageText.visibility = View.GONE
                }

                3 -> {
                    titleText.setText(R.string.ov1)
                    progressText.visibility = View.VISIBLE
                    messageText.visibility = View.GONE
                }

                else -> {
                    titleText.setText(R.string.ov1)
                    progressText.visibility = View.GONE
                    messageText.text = statusMessage
                    messageText.visibility = View.VISIBLE
                }
            }
            doneButton.isEnabled = false
            doneButton.visibility = View.INVISIBLE
        }

        // The bar is estimated from the item index; the per-item progress is only used for single-item jobs
        if (status == 2 || status == 1 || status == 3) {
            // While waiting, status 2 adds 200 per snapshot until the value passes 1000, so it
            // stops at 1200 at most.
            if (status == 2) {
                if (progressValue <= 1000) {
                    progressValue += 200
                }
            } else if (count == 1) {
                if (progressValue < 1000) {
                    progressValue = 1000
                } else if (progress < 100) {
                    if (progressValue <= 7000) {
                        progressValue += 200
                    }
                } else if (progressValue < 7000) {
                    progressValue = 7000
                } else if (progressValue < 10000) {
                    progressValue += 200
                }
            } else if (count < 10) {
                if (progressValue < 1000) {
                    progressValue = 1000
                } else {
                    // Example with count 3: perItem is 3000, so at item 1 the floor is 4000 and
                    // the ceiling 7000. The bar jumps to 4000, then adds 100 per snapshot until it
                    // passes 7000, stopping at 7100 at most.
                    val perItem = 9000 / count
                    val minProgress = 1000 + perItem * currentItem
                    val currentProgress = perItem * (currentItem + 1) + 1000
                    if (progressValue <= currentProgress) {
                        progressValue = if (progressValue < minProgress) {
                            minProgress
                        } else {
                            progressValue + 100
                        }
                    }
                }
            } else {
                // Example with count 20: perItem is 450, so item 5 gives 1000 + 450 × 6 = 3700.
                // Above 9000 items perItem would be 0, and it is clamped to 1.
                val perItem = 9000 / count
                progressValue = 1000 + (if (perItem < 1) 1 else perItem) * (currentItem + 1)
            }

            // The bar stays below full here; only handleStatus sets 10000, on outcome 3.
            if (progressValue >= 10000) {
                progressValue = 9999
            }

            displayedProgress = progressValue
            progressIndicator.setProgress(displayedProgress)
        } else {
            // Other statuses keep the last value shown, which onServiceConnected resets to 0.
            progressIndicator.setProgress(displayedProgress)
        }

        // A move to item n counts item n−1 as printed, so successCount tracks finished items. The
        // last item is counted by handleStatus on outcome 3.
        if (currentItem != currentIndex) {
            if (AgreementManager.analysisAgreement === AgreementState.AGREE && 1 <= currentItem) {
                logPrintStart()
            }
            if (1 <= currentItem) {
                successCount++
            }
            currentIndex = currentItem
            // Failures while drawing the thumbnail or counter are swallowed so that they cannot
            // break the progress updates.
            try {
                updateThumbnail()
                updateCountText()
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    fun refreshViews() {
        // onResume can run before the service connects and initViews binds these views, so the
        // method returns until they are bound. It also waits until a current item and total are
        // known.
        if (!::previewImage.isInitialized || !::loadingBar.isInitialized || !::errorImage.isInitialized) return
        if (currentIndex >= 0 && totalCount >= 0) {
            try {
                updateThumbnail()
                updateCountText()
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    fun updateCountText() {
        if (printerDevice == null) {
            progressText.text = "error"
        } else {
            // Shows a one-based index: for example, currentIndex 0 with totalCount 6 is passed as
            // 1 and 6 to the format string.
            progressText.text = String.format(
                getString(R.string.ot_), currentIndex + 1, totalCount
            )
        }
    }

    /**
     * Draws the current item's thumbnail in mode 0 only. The requested size is a square whose side
     * is the shorter screen side. On a cache miss it queues a load and shows the spinner.
     * callbackHandler calls refreshViews on what 1, which runs this method again.
     */
    fun updateThumbnail() {
        if (printMode != 0 || queuedUris.size == 0) {
            return
        } else if (thumbnailUris.size == 0) {
            return
        } else {
            val wm = getSystemService("window") as WindowManager
            val display = wm.defaultDisplay
            var w = display.width
            val h = display.height
            if (w > h) {
                w = h
            }

            var bitmap: Bitmap? = null
            var rotated = true
            val loader = thumbnailLoader
            if (loader != null) {
                // queuedUris repeats the inputs once per copy, so indexOf finds the same handle in
                // thumbnailUris whichever copy is current.
                val handle = thumbnailUris.indexOf(queuedUris[currentIndex])
                bitmap = loader.getCachedBitmap(handle)
                if (bitmap == null) {
                    loader.enqueue(handle, w, w, 0)
                }
                rotated = loader.isRotated(handle)
            }

            // No bitmap shows the loading bar. A bitmap for which isRotated returns false shows
            // the error image. Otherwise the preview is shown.
            if (bitmap == null) {
                previewFrame.visibility = View.INVISIBLE
                previewImage.visibility = View.INVISIBLE
                loadingBar.visibility = View.VISIBLE
                errorImage.visibility = View.INVISIBLE
            } else if (!rotated) {
                previewFrame.visibility = View.INVISIBLE
                previewImage.visibility = View.INVISIBLE
                loadingBar.visibility = View.INVISIBLE
                errorImage.visibility = View.VISIBLE
            } else {
                previewFrame.visibility = View.VISIBLE
                previewImage.visibility = View.VISIBLE
                loadingBar.visibility = View.INVISIBLE
                errorImage.visibility = View.INVISIBLE
            }
            previewImage.setImageBitmap(bitmap)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window.setFormat(1)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-inflates the layout for the new orientation and rebinds it; lastStats and
        // currentIndex carry the run's state over to the new views.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.js5)
        } else {
            setContentView(R.layout.js5h)
        }
        initViews()
        refreshViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        printing = false
        getContentResolver()
        logger = PrinterSettings.getInstance()
        statsLogged = false
        savedContentResolver = getContentResolver()
        messageHandler = StatusHandler(this)
        val intent = getIntent()

        // A missing extra falls back to a default object, but a PrintJobInfo without items throws
        // below.
        val jobOptions = intent.getParcelableExtra<Parcelable?>("params.MISC") as? JobOptions
            ?: JobOptions()
        printMode = jobOptions.rangeEnd
        borderless = jobOptions.borderless

        val printInfo = intent.getParcelableExtra<Parcelable?>("params.PRINT") as? PrintJobInfo
            ?: PrintJobInfo()
        ipAddress = printInfo.jobName
        items =
            printInfo.items ?: throw IllegalStateException()

        // Without a selected PrinterDevice, dialog 11 is shown and setup stops before the service
        // starts, so no print run begins.
        val printer = printerRepository.getSelectedPrinter()
        if (printer !is PrinterDevice) {
            showDialog(11)
            return
        }
        val device = printer
        printerDevice = device

        // Example: in mode 0 a printer with imgPrintCopies 2 queues every input twice.
        copies = if (printMode == 0) {
            device.imgPrintCopies
        } else {
            device.docPrintCopies
        }

        if (items.size == 0) {
            showDialog(6)
            return
        }

        sourceUris.clear()
        val itemCount = items.size
        // Walks the items from last to first, so sourceUris ends up reversed. Each URI is opened
        // and closed once only to prove it is readable, and the first failure shows dialog 6 and
        // stops setup.
        for (offset in 0 until itemCount) {
            val sourceUri = items[itemCount - offset - 1].uri
            if (sourceUri == null) {
                showDialog(6)
                return
            }

            var ins: InputStream? = null
            try {
                ins = getContentResolver().openInputStream(sourceUri)
            } catch (e: FileNotFoundException) {
                e.toString()
                showDialog(6)
                return
            } catch (e: OutOfMemoryError) {
                e.toString()
                System.gc()
                showDialog(6)
                return
            } catch (e: Exception) {
                e.toString()
                showDialog(6)
                return
            }
            if (ins != null) {
                try {
                    ins.close()
                } catch (e: IOException) {
                    e.toString()
                }
            }

            try {
                sourceUris.add(sourceUri)
            } catch (e: Exception) {
                e.toString()
                showDialog(6)
                return
            }
        }

        // A count mismatch after the loop is reported through dialog 11 instead of dialog 6.
        if (itemCount != sourceUris.size) {
            showDialog(11)
            return
        }

        // ResolutionTask runs on its own thread alongside the rest of setup.
        Thread(ResolutionTask(this, 0)).start()

        thumbnailUris.clear()
        // Reversing sourceUris restores the item order for thumbnailUris.
        for (thumbOffset in sourceUris.size - 1 downTo 0) {
            thumbnailUris.add(sourceUris[thumbOffset])
        }

        val modelDisplay = PrinterSettings.getModelDisplayName(device)
        logger.addHistory(1, "PrintTimes", modelDisplay)
        if (isExternalLaunch) {
            logger.addHistory(1, "ExtPrintTimes", modelDisplay)
        }

        if (device.isSameAsConnectedAP(this)) {
            logger.addHistory(1, "APPrint", modelDisplay)
        }

        logger.initStorage()
        // The service is both started and bound with flag 1 (BIND_AUTO_CREATE). The print run
        // itself begins only in onServiceConnected.
        val serviceIntentLocal = Intent(this, ICPService::class.java)
        serviceIntent = serviceIntentLocal
        startService(serviceIntentLocal)
        bindService(serviceIntentLocal, serviceConnection, 1)

        // onServiceConnected is delivered on the main thread after onCreate returns, so this
        // layout is in place before it calls initViews.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.js5)
        } else {
            setContentView(R.layout.js5h)
        }
    }

    /**
     * Maps ids to dialogs. Dialog 4 is for outcome 3. Dialog 6 is for empty or unreadable input.
     * Dialog 7 is for outcome 5. Dialog 8 is for outcome 4 or a busy gate. Dialog 11 is for no
     * printer, outcome 7 or a loader error. Each builds an intent with successCount under
     * parms.PRINT_SUCCESS_NUM and finishes. Every dialog uses result code 0, except dialog 4,
     * which uses -1 unless jobCompleted is set.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        val base = super.onCreateDialog(id)
        when (id) {
            4 -> {
                if (printMode == 0) {
                    // Resetting the stored copy count to 1 makes the next job start from a single
                    // copy.
                    printerDevice?.imgPrintCopies = 1
                } else {
                    printerDevice?.docPrintCopies = 1
                }
                printerRepository.savePrinter(printerDevice)

                val builder = AlertDialogBuilder(this)
                var text = R.string.ov0
                if (jobCompleted) {
                    text = R.string.ov2
                }
                return builder.setTitle(R.string.ov3)
                    .setMessage(text)
                    .setPositiveButton(
                        R.string.dialog_ok,
                        DialogInterface.OnClickListener { dialog, which ->
                            val intent = Intent()
                            if (jobCompleted) {
                                setResult(0, intent)
                            } else {
                                setResult(-1, intent)
                            }
                            intent.putExtra("parms.PRINT_SUCCESS_NUM", successCount)
                            finish()
                        })
                    .create()
            }

            6 -> {
                return AlertDialogBuilder(this).setMessage(R.string.k5g)
                    .setPositiveButton(
                        R.string.dialog_ok,
                        DialogInterface.OnClickListener { dialog, which ->
                            val intent = Intent()
                            setResult(0, intent)
                            intent.putExtra("parms.PRINT_SUCCESS_NUM", successCount)
                            finish()
                        })
                    .create()
            }

            7 -> {
                val dialog = createConnectionErrorDialog(
                    printerDevice,
                    getString(R.string.ov3),
                    getString(R.string.os_)
                )
                // This dialog finishes on dismiss, whereas dialog 11 finishes on cancel and the
                // others from their OK button.
                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        val intent = Intent()
                        setResult(0, intent)
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", successCount)
                        finish()
                    }
                })
                return dialog
            }

            8 -> {
                return AlertDialogBuilder(this).setMessage(R.string.oq7)
                    .setPositiveButton(
                        R.string.dialog_ok,
                        DialogInterface.OnClickListener { dialog, which ->
                            val intent = Intent()
                            setResult(0, intent)
                            intent.putExtra("parms.PRINT_SUCCESS_NUM", successCount)
                            finish()
                        })
                    .create()
            }

            11 -> {
                val dialog2 = DialogUtils.createMessageDialog(
                    this, getString(R.string.or0), getString(R.string.oq8)
                )
                dialog2.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        val intent = Intent()
                        setResult(0, intent)
                        intent.putExtra("parms.PRINT_SUCCESS_NUM", successCount)
                        finish()
                    }
                })
                return dialog2
            }

            else -> return base
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return false
    }

    /**
     * Unbinds and stops the service only if onCreate reached startService. It then deletes each
     * item's outputUri that is still readable, ignoring failures; these are the URIs PrintThread
     * sends after ImageSaver re-saves an item.
     */
    override fun onDestroy() {
        val si = serviceIntent
        if (si != null) {
            unbindService(serviceConnection)
            stopService(si)
            serviceIntent = null
        }
        if (::items.isInitialized) {
            val resolver = getContentResolver()
            for (item in items) {
                val cacheUri = item.outputUri
                if (cacheUri != null && MediaFiles.isReadable(resolver, cacheUri)) {
                    try {
                        MediaFiles.deleteUri(getContentResolver(), cacheUri)
                    } catch (e: Exception) {
                        e.toString()
                    }
                }
            }
        }
        super.onDestroy()
    }

    override fun onPause() {
        // While paused, StatusHandler holds outcome codes instead of showing dialogs, and the
        // thumbnail loader is stopped; onResume creates a new one.
        val handler = messageHandler
        handler.resumed = false
        val loader = thumbnailLoader
        loader?.stop()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        MimeTypes.ensureDirectories(this)
        val handler = messageHandler
        handler.resumed = true
        // Replays the one outcome held while paused. StatusHandler keeps only the latest code.
        if (handler.pendingStatus != -1) {
            val activity = handler.activityRef.get()
            if (activity != null) {
                handleStatus(activity, handler.pendingStatus)
            }
            handler.pendingStatus = -1
        }

        if (printMode == 0) {
            val urisCopy = ArrayList<Uri>()
            urisCopy.clear()
            for (i in 0 until thumbnailUris.size) {
                urisCopy.add(thumbnailUris[i])
            }

            // Created once and shared by each new loader: what 1 refreshes the preview, and what 2
            // shows dialog 11.
            if (!::callbackHandler.isInitialized) {
                callbackHandler = Handler(object : Handler.Callback {
                    override fun handleMessage(msg: Message): Boolean {
                        val what = msg.what
                        if (what == 1) {
                            refreshViews()
                        } else if (what == 2) {
                            showDialog(11)
                        }
                        return false
                    }
                })
            }

            val loader = BitmapLoadTask()
            thumbnailLoader = loader
            loader.start(this, callbackHandler, urisCopy)
        }
        refreshViews()
    }

    companion object {
        /**
         * Shared by all instances. The cancel button writes it, PrintThread reads it, and
         * onServiceConnected clears it for each run.
         */
        var cancelRequested: Boolean = false

        /**
         * Logs the outcome once per activity; 2 and 6 are logged as PrintCancel unless hasError is
         * set. It then maps the code. 2 and 6 finish through FinishOrResultTask. 3 fills the bar,
         * records the finished item and shows dialog 4. 4 shows dialog 8, 5 shows dialog 7 and 7
         * shows dialog 11. Other codes only log, if at all.
         */
        fun handleStatus(activity: ICPPrintingActivity, status: Int) {
            val model = PrinterSettings.getModelDisplayName(activity.printerDevice)
            if (status == 2 || status == 6) {
                if (!activity.statsLogged) {
                    if (activity.hasError) {
                        activity.logger.addHistory(1, "PrintError", model)
                    } else {
                        activity.logger.addHistory(1, "PrintCancel", model)
                    }
                    activity.logger.initStorage()
                    activity.statsLogged = true
                }
            } else if (status == 4 || status == 5 || status == 7) {
                if (!activity.statsLogged) {
                    activity.logger.addHistory(1, "PrintError", model)
                    activity.logger.initStorage()
                    activity.statsLogged = true
                }
            }

            when (status) {
                2, 6 -> {
                    var intent = Intent()
                    activity.setResult(0, intent)
                    intent.putExtra("parms.PRINT_SUCCESS_NUM", activity.successCount)
                    activity.uiHandler.post(
                        FinishOrResultTask(
                            activity,
                            0
                        )
                    )
                }

                3 -> {
                    // A run can end before initViews has bound the indicator, so it is checked
                    // first.
                    if (activity::progressIndicator.isInitialized) {
                        activity.progressIndicator.setProgress(10000)
                    }
                    activity.logPrintStart()
                    activity.successCount++
                    activity.showDialog(4)
                }

                4 -> {
                    activity.showDialog(8)
                }

                5 -> {
                    activity.showDialog(7)
                }

                7 -> {
                    activity.showDialog(11)
                }
            }
        }
    }

    /**
     * Background worker for one job. It holds the activity weakly and returns at once if the
     * activity has been collected.
     */
    class PrintThread(activity: ICPPrintingActivity) : Thread() {
        val activityRef = WeakReference<ICPPrintingActivity>(activity)

        override fun run() {
            val activity = activityRef.get() ?: return
            if (!activity::items.isInitialized) {
                throw IllegalStateException()
            }
            val activityItems: List<ImageData> = activity.items

            val contentResolver1 = activity.getContentResolver()
            val imageSaver = ImageSaver(contentResolver1)
            val cacheUris = ArrayList<Uri?>()
            val itemCount = activityItems.size
            val resolver = activity.getContentResolver()
            for (idx in 0 until itemCount) {
                // Uses the same reversed order as sourceUris, so cacheUris lines up with
                // queuedUris once it is repeated per copy. An item whose save fails leaves a null
                // at its place.
                val imageData = activityItems[itemCount - 1 - idx]
                imageData.load(resolver)
                if (imageData.format != 0) {
                    val address = activity.ipAddress
                    if (address == null || address == "") {
                        if (imageSaver.saveImage(imageData)) {
                            cacheUris.add(imageData.outputUri)
                        } else {
                            cacheUris.add(null)
                        }
                        continue
                    }
                }
                cacheUris.add(imageData.uri)
            }

            val allUris = ArrayList<Uri?>()
            // Example: cacheUris [P, Q] with copies 2 gives [P, Q, P, Q], matching queuedUris.
            for (c in 0 until activity.copies) {
                allUris.addAll(cacheUris)
            }

            try {
                val appContext = NetworkHelper.appContext
                // An interrupt while requesting Wi-Fi ends the thread here, and no outcome is
                // sent.
                NetworkHelper.requestWifi("print_via_wifi")
            } catch (e: InterruptedException) {
                return
            }

            // Outcome codes for handleStatus: 2 is a cancel, 3 is device status 4, 4 is a refused
            // request, 5 is status 11, and 6 is status 12 or an exception.
            var result = 2
            if (cancelRequested) {
                SingleUseGate.release()
                activity.printing = false
                result = 2
            } else {
                // A labelled block, so that a refused request can jump straight to the Wi-Fi
                // release and report outcome 4, skipping the connection-type log.
                run sending@{
                    result = 6
                    try {
                        var requested: Boolean
                        try {
                            val macBytes = activity.printerDevice!!.macAddressBinary
                            val paper = if (activity.printMode == 0) {
                                activity.printerDevice!!.imgPrintBorder
                            } else {
                                activity.printerDevice!!.docPrintBorder
                            }
                            val desc = activity.ipAddress
                            val payload = PrintPayload(0)
                            payload.macBytes = macBytes
                            payload.imageUris = allUris
                            payload.name = paper
                            payload.description = desc
                            requested = activity.printService!!.sendRequest(payload)
                        } catch (e: RemoteException) {
                            e.toString()
                            requested = false
                        }
                        if (!requested) {
                            SingleUseGate.release()
                            activity.printing = false
                            result = 4
                            return@sending
                        }
                        NetUtils.sleep(100)
                        // The service is polled only when this Throttle allows a tick, with 200 ms
                        // sleeps otherwise. Other statuses are posted as progress messages;
                        // statuses 4, 11 and 12 end the loop, as does a cancel, which calls stop
                        // on the service first.
                        val throttle = Throttle(2000)
                        var status = 0
                        var snapshotStats: IntArray? = null
                        while (true) {
                            if (!cancelRequested) {
                                if (!throttle.tryTick()) {
                                    NetUtils.sleep(200)
                                    continue
                                }
                                try {
                                    val snapshot: PrintSettings? = activity.printService!!.getStatus()
                                    if (snapshot != null) {
                                        snapshotStats = snapshot.toIntArray()
                                        activity.jobCompleted = snapshot.selectedFlags[0]
                                        val enabledFlags = snapshot.enabledFlags
                                        val resolved = enabledFlags[0]
                                        // The resolved flag is cleared on the snapshot after it
                                        // has been copied to ipResolved.
                                        enabledFlags[0] = false
                                        activity.ipResolved = resolved
                                    }
                                } catch (e: RemoteException) {
                                    e.toString()
                                }
                                // A failed poll keeps the previous snapshotStats, so the loop
                                // waits without posting only until the first good snapshot
                                // arrives.
                                if (snapshotStats == null) {
                                    NetUtils.sleep(200)
                                    continue
                                }
                                val handler = activity.messageHandler
                                status = snapshotStats[0]
                                if (status != 4 && status != 11 && status != 12) {
                                    val m = handler.obtainMessage()
                                    val b = Bundle()
                                    b.putInt("messenger", 1)
                                    b.putIntArray("stat", snapshotStats)
                                    b.putBoolean("ip_resolved", activity.ipResolved)
                                    m.data = b
                                    activity.messageHandler.sendMessage(m)
                                    NetUtils.sleep(200)
                                    continue
                                }
                            } else {
                                try {
                                    activity.printService!!.stop()
                                } catch (e: RemoteException) {
                                    e.toString()
                                }
                            }
                            break
                        }

                        // Status 12 matches none of these branches and leaves result at 6.
                        if (cancelRequested) {
                            result = 2
                        } else if (status == 11) {
                            result = 5
                        } else if (status == 4) {
                            result = 3
                        }
                    } catch (e: Exception) {
                        e.toString()
                    }

                    SingleUseGate.release()
                    activity.printing = false

                    // LatestPrintConType is 2 when the printer matches the connected access point
                    // and 1 otherwise.
                    val isSameAP = activity.printerDevice!!.isSameAsConnectedAP(activity)
                    activity.logger.setSetting(
                        if (isSameAP) {
                            2
                        } else {
                            1
                        },
                        "LatestPrintConType"
                    )
                    activity.logger.initStorage()
                }
            }

            // Reached on the cancel, refused and finished paths alike, so Wi-Fi is released and an
            // outcome is sent for each of them.
            NetworkHelper.releaseWifi("print_via_wifi")
            activity.sendStatus(result)
        }
    }

    /**
     * Created in onCreate on the main thread. Progress messages (code 1) go to updateProgress
     * whenever the activity still exists. Other codes run handleStatus while resumed, or are
     * stored in pendingStatus for onResume, overwriting any code stored earlier.
     */
    class StatusHandler(activity: ICPPrintingActivity) : Handler() {
        val activityRef = WeakReference<ICPPrintingActivity>(activity)
        var resumed: Boolean = true
        /**
         * The value -1 means no outcome is waiting.
         */
        var pendingStatus: Int = -1

        override fun handleMessage(msg: Message) {
            val type = msg.data.getInt("messenger")
            if (type == 1) {
                val act = activityRef.get() ?: return
                val stats = msg.data.getIntArray("stat")
                val ipResolved = msg.data.getBoolean("ip_resolved")
                act.updateProgress(ipResolved, stats)
                return
            }

            if (resumed) {
                val act = activityRef.get()
                if (act != null) {
                    ICPPrintingActivity.handleStatus(act, type)
                }
            } else {
                pendingStatus = type
            }
        }
    }
}
