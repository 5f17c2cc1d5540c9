/*
 * Runs an activity that sends a picked file to a remote service for document conversion before
 * printing, guarding each step with managed dialogs. onCreate reads the print extras, sorts the
 * file into PDF or office types by MIME type, records history, builds a fresh ConversionSession
 * and opens the start dialog unless no printer is selected. The start and terms dialogs call
 * tryStartConversion, which size-checks the file, posts a waiting message and hands work to a
 * background NetworkProbe thread. MessageTask runs on mainHandler to turn posted messages into
 * progress, alert or error dialogs whose dismiss listeners decide whether to finish. onDestroy
 * cancels the session's timers and transfers on a background thread.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import app.dialog.AlertDialogBuilder

import app.analytics.AnalyticsLogger
import app.dialog3.DialogManager
import app.dialog3.DialogUtils
import app.dialog3.DismissDelegate
import app.dialog3.DismissDelegate2
import app.media.MediaFiles
import app.media.MimeTypes
import app.net.WakeLockController
import app.pdf.ConversionSession
import app.prefs.CountryStatusMessages
import app.printer.notify.PrinterSettings
import app.printer.notify.ServerUrls
import app.printer.ui.UiUtils
import app.printer.ui.OptionFlags
import app.tasks3.NetworkHelper
import app.ui.handlers.FinishOnClickListener3
import app.ui.handlers.OpenSearchPrinterListener
import app.ui.handlers.RemoteConvertTask
import app.webarchive.PrintJobInfo

import java.io.IOException
import java.io.InputStream
import java.util.Timer

import jp.co.fenrovex.bsd.ad.pixmaprint.R

import printer.Printer

import timeouts.TimeSource

class RemoteFileConverterActivity : PrinterConnectActivity() {

    /**
     * Created in onCreate after the session; onPause, onResume and every MessageTask use it, so
     * none of them may run before onCreate completes.
     */
    lateinit var dialogManager: DialogManager

    /**
     * Set to null by the onDestroy cleanup thread, after which tryStartConversion returns false.
     */
    var conversionSession: ConversionSession? = null
    var sourceUri: Uri? = null
    /**
     * Stays 0 unless the MIME lookup gives 1 (PDF) or 2 to 4 (office); 0 makes logResult log
     * nothing and keeps dialog 6 from being chosen.
     */
    var docType: Int = 0

    /**
     * Built once on first need and reused by later calls to showPrinterErrorIfMissing.
     */
    var alertDialog: AlertDialog? = null
    var useAlertDialog: Boolean = false
    var timer: Timer? = null
    /**
     * When true, onDestroy only deletes the remote document instead of cancelling timers and
     * transfers.
     */
    var isCloudPrint: Boolean = false
    var selectedServiceId: String? = null
    /**
     * Created when the activity is constructed, so posted tasks run on that thread's looper, the
     * one the dialogs are built on.
     */
    val mainHandler = Handler()

    /**
     * Shows the "no printer" dialog when no printer is selected.
     * Returns true if the dialog was shown.
     */
    fun showPrinterErrorIfMissing(): Boolean {
        // With a printer selected nothing is shown, and the false result lets callers go on to
        // their own dialog.
        if (printerRepository.getSelectedPrinter() != null) {
            return false
        }
        if (useAlertDialog) {
            if (alertDialog == null) {
                // The builder runs only once; later calls reshow the same dialog, whose buttons
                // open printer search or finish the activity.
                alertDialog = AlertDialogBuilder(this).setTitle(R.string.dlg_no_printer_title)
                    .setMessage(R.string.dlg_no_printer_message)
                    .setPositiveButton(R.string.dlg_no_printer_positive, OpenSearchPrinterListener(this))
                    .setNegativeButton(R.string.dlg_no_printer_negative, FinishOnClickListener3(this))
                    .create()
            }
            if (!alertDialog!!.isShowing) {
                alertDialog!!.show()
            }
        } else {
            // Managed dialog 4 finishes the activity when it is dismissed.
            showDialog(4)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored; returning from request 1 re-checks the printer and reopens the
        // start dialog only when one is now selected.
        when (requestCode) {
            1 -> {
                if (!showPrinterErrorIfMissing()) {
                    showDialog(0)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Asks for a 32-bit RGBA surface for this window.
        window.setFormat(PixelFormat.RGBA_8888)
    }

    override fun onCreate(bundle: Bundle?) {
        // Set first, so every early finish below reports cancellation to the caller.
        super.setResult(Activity.RESULT_CANCELED)

        // A recreated activity does not resume: the bundle is cleared so super restores no saved
        // state, and the activity finishes at once.
        if (bundle != null) {
            bundle.clear()
            super.onCreate(bundle)
            finish()
            return
        }

        super.onCreate(null)

        val intent: Intent = getIntent()
        val params = intent.getParcelableExtra<Parcelable>("params.PRINT")
        // A missing or wrong-typed extra falls back to an empty PrintJobInfo, whose imageUri then
        // decides whether a conversion can start.
        val printJob = if (params is PrintJobInfo) {
            params
        } else {
            PrintJobInfo()
        }
        sourceUri = printJob.imageUri

        isCloudPrint = intent.getBooleanExtra("is.cloud.print", false)

        if (isCloudPrint) {
            selectedServiceId = intent.getStringExtra("selected.service.id")
        }

        val settings = PrinterSettings.getInstance()

        docType = 0
        // A null URI skips the content-resolver lookup and gives file type 0, which matches no
        // branch below.
        val fileType = this.sourceUri?.let {
            MimeTypes.getFileTypeForMime(MediaFiles.getMimeType(getContentResolver(), it))
        } ?: 0

        // Type 1 records a PDF history entry and types 2, 3 and 4 an office one; any other type
        // leaves docType at 0 and skips initStorage.
        when (fileType) {
            1 -> {
                settings.addHistory(
                    1,
                    "DocConvServerPDF",
                    PrinterSettings.getModelDisplayName(
                        printerRepository.getSelectedPrinter()
                    )
                )
                settings.initStorage()
                docType = fileType
            }
            2, 3, 4 -> {
                settings.addHistory(
                    1,
                    "DocConvServerOffice",
                    PrinterSettings.getModelDisplayName(
                        printerRepository.getSelectedPrinter()
                    )
                )
                settings.initStorage()
                docType = fileType
            }
        }

        // Every field is reset explicitly so each launch starts with no converter, no timers, no
        // results and no cancel flag.
        val session = ConversionSession()
        session.converter = null
        session.currentFileIndex = 0
        session.progress = 0.0
        session.progressTimer = null
        session.completedCount = 0
        session.resultUris = null
        session.cancelled = false
        session.context = null
        Handler()
        // 210000 ms is 3.5 minutes; the conversion limit below, 600000 ms, is 10 minutes.
        session.timeoutMillis = 210000L
        session.conversionTimeoutMillis = 600000L
        session.progressTracker = null
        conversionSession = session

        dialogManager = DialogManager(this)

        setContentView(R.layout.pl_layout_convert)

        val toolbar = findViewById<Toolbar>(R.id.pl_layout_bar_bottom)!!
        toolbar.setTitle(R.string.btn_title_convert)
        toolbar.setTitleTextColor(Color.parseColor("#333333"))
        setSupportActionBar(toolbar)

        // Only with a printer selected: office types (2 to 4) while isOutOfService is true get
        // dialog 6, anything else gets start dialog 0; for example a PDF with the service out
        // still gets dialog 0.
        if (!showPrinterErrorIfMissing()) {
            var dialogId = 0
            if (CountryStatusMessages.isOutOfService() && (docType == 2 || docType == 3 || docType == 4)) {
                dialogId = 6
            }
            showDialog(dialogId)
        }

        System.gc()
    }

    override fun onCreateDialog(dialogId: Int): Dialog? {
        // Ids this activity does not build fall back to whatever super returns.
        var dialog: Dialog? = super.onCreateDialog(dialogId)
        when (dialogId) {
            0 -> {
                dialog = DialogUtils.createFlexibleDialog(
                    this,
                    this.getString(R.string.btn_start),
                    this.getString(R.string.btn_docServer_HowTo_Y),
                    this.getString(R.string.label_PixmaDocServer),
                    java.lang.String.format(
                        this.getString(R.string.msg_docServer_install),
                        this.getString(R.string.label_PixmaDocServer)
                    ),
                    object : TimeSource(3) {
                        // Finishes the activity from the start dialog.
                        override fun noOp() {
                            val activity: Activity = this@RemoteFileConverterActivity
                            activity.finish()
                        }

                        override fun unsupported() {
                            val activity = this@RemoteFileConverterActivity
                            val session = "docconvert"
                            // Terms already accepted start conversion at once; otherwise the
                            // analytics screen is logged and terms dialog 1 is shown first.
                            if (activity.getSharedPreferences(session, 0)
                                    .getBoolean("docconvert.accepted.v230", false)
                            ) {
                                if (!tryStartConversion(
                                        activity,
                                        activity.sourceUri
                                    )
                                ) {
                                    // A false return from tryStartConversion becomes an error
                                    // message whose dismissal can finish the activity.
                                    activity.postMessage(
                                        0,
                                        activity.getString(R.string.msg_error_createoutputfilefalie),
                                        false
                                    )
                                }
                            } else {
                                AnalyticsLogger.logScreenView("TOSConfirmation")
                                activity.showDialog(1)
                            }
                        }
                    })
            }
            1 -> {
                val dialog1 = DialogUtils.createButtonsDialog(
                    this,
                    R.string.msg_docServer_TOS,
                    R.string.btn_docServer_TOS,
                    -1,
                    object : TimeSource(3) {
                        override fun noOp() {
                            val activity: Activity = this@RemoteFileConverterActivity
                            activity.finish()
                        }

                        // Acceptance is stored with commit, which writes synchronously, so the
                        // start dialog sees it on the next launch.
                        override fun unsupported() {
                            val activity = this@RemoteFileConverterActivity
                            val session = "docconvert"
                            activity.getSharedPreferences(session, 0).edit()
                                .putBoolean("docconvert.accepted.v230", true).commit()

                            if (!tryStartConversion(
                                    activity,
                                    activity.sourceUri
                                )
                            ) {
                                activity.postMessage(
                                    0,
                                    activity.getString(R.string.msg_error_createoutputfilefalie),
                                    false
                                )
                            }
                        }
                    })
                dialog = dialog1
                // The custom view adds a formatted title and two link rows below the buttons set
                // up above.
                val layout = (this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.view_dialoglist2, null)

                layout.findViewById<TextView>(R.id.txt_title)!!.setText(
                    java.lang.String.format(
                        this.getString(R.string.msg_docServer_TOS_Link),
                        this.getString(R.string.label_PixmaDocServer)
                    )
                )

                UiUtils.setupItemLayout(
                    layout.findViewById<LinearLayout>(R.id.layout_private_policy),
                    -1,
                    R.drawable.btn_privacy_policy,
                    R.string.label_docServer_privacyPilicy,
                    object : View.OnClickListener {
                        public override fun onClick(v: View) {
                            val activity: Activity = this@RemoteFileConverterActivity
                            // Dialog 1 is dismissed before dialog 2 opens, and dialog 2's button
                            // reopens dialog 1, so the two never show together.
                            activity.dismissDialog(1)
                            activity.showDialog(2)
                        }
                    })

                UiUtils.setupItemLayout(
                    layout.findViewById<LinearLayout>(R.id.layout_service_policy),
                    -1,
                    R.drawable.btn_privacy_policy,
                    R.string.label_docServer_termOfService,
                    object : View.OnClickListener {
                        public override fun onClick(v: View) {
                            val activity: Activity = this@RemoteFileConverterActivity
                            // Same swap as above, using terms dialog 3.
                            activity.dismissDialog(1)
                            activity.showDialog(3)
                        }
                    })

                dialog1.setView(layout, 0, 0, 0, 0)
            }
            2 -> {
                // Variant 0 of the terms dialog; dialog 3 below uses variant 1, and both return to
                // dialog 1.
                dialog = DialogUtils.createTermsDialog(
                    this,
                    0,
                    object : DialogInterface.OnClickListener {
                        public override fun onClick(di: DialogInterface, which: Int) {
                            showDialog(1)
                        }
                    })
            }
            3 -> {
                dialog = DialogUtils.createTermsDialog(
                    this,
                    1,
                    object : DialogInterface.OnClickListener {
                        public override fun onClick(di: DialogInterface, which: Int) {
                            showDialog(1)
                        }
                    })
            }
            4 -> {
                dialog = DialogUtils.createMessageDialog(this, null, this.getString(R.string.msg_err_no_printer))
                // Dismissing the no-printer message by any means ends the activity.
                dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    public override fun onDismiss(di: DialogInterface?) {
                        finish()
                    }
                })
            }
            5 -> {
                dialog = AlertDialogBuilder(this)
                    .setMessage(R.string.msg_activity_not_found)
                    .setPositiveButton(R.string.btn_start, object : DialogInterface.OnClickListener {
                        // The only button ends the activity; this dialog follows a failed browser
                        // launch.
                        public override fun onClick(di: DialogInterface, which: Int) {
                            finish()
                        }
                    })
                    .create()
            }
            6 -> {
                if (mainHandler != null) {
                    // Nothing is built for id 6, so the returned dialog is whatever super gave;
                    // the work happens in RemoteConvertTask on the main handler.
                    mainHandler.post(RemoteConvertTask(this))
                }
            }
            else -> {}
        }
        return dialog
    }

    override fun onDestroy() {
        // The cancellation runs off the main thread, so onDestroy does not block on the
        // converter's cancel and terminate calls.
        val cleanupThread = Thread(object : Runnable {
            override fun run() {
                // Priority 10 is Android's background thread priority.
                Process.setThreadPriority(10)
                val session = this@RemoteFileConverterActivity.conversionSession
                if (session != null) {
                    val activity = this@RemoteFileConverterActivity
                    if (activity.isCloudPrint) {
                        session.converter?.deleteDocument()
                    } else {
                        // The flag is set before the timers are cancelled, so code that checks it
                        // can stop early.
                        session.cancelled = true
                        if (session.progressTimer != null) {
                            session.progressTimer!!.cancel()
                            session.progressTimer = null
                        }
                        if (session.converter != null) {
                            if (session.progressTracker != null) {
                                session.progressTracker!!.cancelTimer()
                                session.progressTracker = null
                            }
                            // Index 0 means the upload is not finished, so only then is it
                            // cancelled.
                            if (session.currentFileIndex == 0) {
                                session.converter!!.cancelUpload()
                            }
                            // Downloads are numbered from 1 to fileCount; a fileCount below 1
                            // gives an empty range and cancels none.
                            for (i in 1..session.fileCount) {
                                session.converter!!.cancelDownload(i)
                            }
                            session.converter!!.terminate()
                        }
                    }
                    // Clearing the field makes any later tryStartConversion return false.
                    activity.conversionSession = null
                }
                val appContext: Context? = NetworkHelper.appContext
                // Releases the cellular network held under this tag, for cloud and local sessions
                // alike.
                NetworkHelper.releaseCellular("document_conversion_via_internet")
            }
        })
        cleanupThread.start()
        // The activity timer is cancelled on the calling thread, before super.onDestroy.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        System.gc()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with resumePending in onResume, so pending dialogs are dropped and restored across
        // pauses.
        dialogManager.cancelAll()
        // The wake lock is held only while the activity is in the foreground, acquired again in
        // onResume.
        WakeLockController.getInstance(getApplicationContext()).release()
    }

    override fun onResume() {
        super.onResume()
        MimeTypes.ensureDirectories(this)
        dialogManager.resumePending()
        WakeLockController.getInstance(getApplicationContext()).acquire()
    }

    fun postMessage(type: Int, message: String?, flag: Boolean) {
        // Null messages are dropped; the empty string is kept because MessageTask treats it as a
        // request for the progress dialog.
        if (mainHandler != null && message != null) {
            mainHandler.post(MessageTask(message, type, flag))
        }
    }

    /**
     * Holds one posted message and shows it on the main thread as a progress dialog, an alert or
     * an error.
     */
    inner class MessageTask(
        private val message: String,
        private val type: Int,
        private val flag: Boolean
    ) : Runnable {

        fun display() {
            // An empty message opens the waiting progress dialog only for type 0 or while dialog 3
            // is showing; otherwise it does nothing.
            if ("" == message) {
                if (dialogManager.isDialogShowing(3) || this.type == 0) {
                    dialogManager.dismissListener = DismissDelegate2(ReturnToActivityListener())
                    dialogManager.showProgress(this.type, this@RemoteFileConverterActivity.getString(R.string.msg_conversion_waiting), true)
                }
            } else if (!dialogManager.isDialogShowing(1)) {
                // With flag set, the alert's dismissal goes to BrowserFallbackListener; without
                // it, a plain message whose dismissal may finish the activity.
                if (flag) {
                    val browserListener = BrowserFallbackListener()
                    dialogManager.waitDialog.setOnDismissListener(DismissDelegate(browserListener))
                    dialogManager.showAlert(
                        message,
                        this@RemoteFileConverterActivity.getString(R.string.msg_wait_for_complete),
                        this@RemoteFileConverterActivity.getString(R.string.btn_start)
                    )
                } else {
                    dialogManager.setDismissListener(FinishOnErrorListener())
                    dialogManager.showMessage(message)
                }
            }
        }

        override fun run() {
            // Any failure while showing a dialog finishes the activity unless it is already
            // finishing.
            try {
                display()
            } catch (e: Exception) {
                e.toString()
                val activity = this@RemoteFileConverterActivity
                if (!activity.isFinishing()) {
                    activity.finish()
                }
            }
        }

        inner class ReturnToActivityListener : DialogInterface.OnDismissListener {

            override fun onDismiss(di: DialogInterface) {
                val activity = this@RemoteFileConverterActivity
                // Only dialog state 8 ends the activity when the progress dialog closes.
                if (activity.dialogManager.dialogState == 8) {
                    activity.finish()
                }
            }
        }

        inner class BrowserFallbackListener : DialogInterface.OnDismissListener {

            override fun onDismiss(di: DialogInterface) {
                val activity = this@RemoteFileConverterActivity
                val state = activity.dialogManager.dialogState
                // State 3 opens a status page in a browser; state 8 finishes; other states leave
                // the activity open.
                if (state == 3) {
                    val baseUrl = ServerUrls.baseUrl
                    val url = "https://redirect.example/rd.cgi?FNC=SVR_STS&CHA=CPIS_PS&RES=time_out"
                    val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                    try {
                        val flags = OptionFlags()
                        flags.showHidden = true
                        flags.showThumbnails = true
                        flags.sortByDate = true
                        activity.openIntentWithOptions(intent, flags, "LaunchBrowser")
                    } catch (e: ActivityNotFoundException) {
                        // With no app to handle the view intent, dialog 5 tells the user and
                        // finishes on its button.
                        activity.showDialog(5)
                    }
                } else if (state == 8) {
                    activity.finish()
                }
            }
        }

        inner class FinishOnErrorListener : DialogInterface.OnDismissListener {

            override fun onDismiss(di: DialogInterface) {
                val activity = this@RemoteFileConverterActivity
                // Only dialog state 3 finishes the activity after an error message.
                if (activity.dialogManager.dialogState == 3) {
                    activity.finish()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun tryStartConversion(activity: RemoteFileConverterActivity, uri: Uri?): Boolean {
            if (uri != null && activity.conversionSession != null) {
                val currentPrinter = activity.printerRepository.getSelectedPrinter()
                if (currentPrinter != null) {
                    val modelName = currentPrinter.getModelName()
                    if (modelName != null) {
                        var inputStream: InputStream? = null

                        try {
                            inputStream = activity.contentResolver.openInputStream(uri)

                            // Files larger than 20 MB are rejected with a message
                            if (exceedsBytes(inputStream!!, 20971520L)) {
                                activity.postMessage(
                                    0,
                                    String.format(activity.getString(R.string.msg_inputsize_invalid), 20L),
                                    false
                                )
                                return true
                            }
                        } catch (e: Exception) {
                            // Any open or read failure returns false, and the finally block still
                            // closes the stream.
                            return false
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close()
                                } catch (e3: IOException) {
                                    e3.toString()
                                }
                            }
                        }

                        // The empty message shows the waiting progress dialog before the network
                        // work starts.
                        activity.postMessage(0, "", false)
                        AnalyticsLogger.logScreenView("Correcting")

                        val serviceUrl = ServerUrls.getPackageName()
                        // A null or empty value returns false after the waiting message was
                        // posted.
                        if (serviceUrl != null && serviceUrl != "") {
                            val networkProbe = NetworkProbe(activity, uri, modelName, currentPrinter)
                            // The probe runs on its own thread, off the UI thread, with the URI,
                            // model name and printer.
                            val thread = Thread(networkProbe)
                            thread.start()
                            return true
                        }
                    }
                }
            }
            return false
        }

        /** Reads the stream until it ends or passes limit bytes; available() tells no file size. */
        @JvmStatic
        fun exceedsBytes(inputStream: InputStream, limit: Long): Boolean {
            // Each read fills up to 8192 bytes; an empty stream returns false on the first read.
            val buffer = ByteArray(8192)
            var total = 0L
            while (true) {
                val n = inputStream.read(buffer)
                if (n == -1) {
                    return false
                }
                total += n
                // The test is strictly greater, so a stream of exactly limit bytes returns false;
                // with 20971520 and full 8192-byte reads, the 2560th read reaches the limit and
                // the 2561st returns true.
                if (total > limit) {
                    return true
                }
            }
        }

        @JvmStatic
        fun logResult(
            activity: RemoteFileConverterActivity,
            printer: Printer,
            success: Boolean
        ) {
            // Builds the event parameters: the printer's model name and a success or failure
            // result.
            val bundle = Bundle()
            bundle.putString("printer_name", printer.getModelName())
            if (success) {
                bundle.putString("result", "success")
            } else {
                bundle.putString("result", "failure")
            }
            // Office types log the office event and type 1 logs the PDF event; docType 0 logs
            // nothing.
            when (activity.docType) {
                2, 3, 4 -> AnalyticsLogger.logEvent("office_server_convert_2", bundle)
                1 -> AnalyticsLogger.logEvent("pdf_server_convert_2", bundle)
            }
        }
    }
}
