package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import android.net.Uri
import app.exif.ImageData
import app.media.MediaFiles
import app.pdf.DeviceRegistrationTask
import app.pdf.RegistrationCallback
import app.pdf.StatusListener
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import printer.Printer
import java.util.ArrayList

/**
 * The document conversion job: copies the chosen file, then runs app.pdf's chain (device
 * registration, token, upload, download). Every step reports here; errors go to the activity's
 * message dialogs and the downloaded pages go on to the print preview.
 */
class NetworkProbe(
    val activity: RemoteFileConverterActivity,
    val uri: Uri,
    val modelName: String,
    val printer: Printer,
) : Runnable, StatusListener {

    private val timeoutMessage = activity.getString(R.string.ms_SessionTimeoutOccurred)

    override fun run() {
        val session = activity.conversionSession ?: return
        val resolver = activity.contentResolver
        val copy = MediaFiles.copyToCacheFile(resolver, uri, MediaFiles.getMimeType(resolver, uri))
        if (copy == null || copy.path == null) {
            activity.postMessage(0, activity.getString(R.string.msg_error_createoutputfilefalie), false)
            return
        }
        session.context = activity
        session.sourceUri = uri
        session.uploadFilePath = copy.path
        session.jobName = MediaFiles.getDisplayName(resolver, uri)
        session.statusListener = this
        session.uploadStatusListener = this
        session.downloadStatusListener = this
        session.progressTracker = session.ProgressTimer(this, timeoutMessage)
        // AsyncTask is started on the main thread.
        activity.mainHandler.post {
            val task = DeviceRegistrationTask()
            task.context = activity
            task.callback = RegistrationCallback(session)
            task.execute()
        }
    }

    override fun onStatus(macro: Int, code: String?, details: Boolean) {
        val session = activity.conversionSession ?: return
        if (!code.isNullOrEmpty()) {
            RemoteFileConverterActivity.logResult(activity, printer, false)
            activity.postMessage(0, code, details || code == timeoutMessage)
            return
        }
        // Only the last download's report has status 1 with progress 100.
        if (macro != 1 || session.progress < 100 || session.completedCount != session.fileCount) {
            return
        }
        RemoteFileConverterActivity.logResult(activity, printer, true)
        val items = ArrayList<ImageData>()
        session.resultUris?.filterNotNull()?.forEach { items.add(ImageData(it)) }
        val intent = PrintIntentHelper.copyIntent(activity.intent)
        intent.setClass(activity, PrintPreviewActivity::class.java)
        val printParams = PrintIntentHelper.getPrintParams(intent)
        printParams.items = items
        PrintIntentHelper.setPrintParams(intent, printParams)
        activity.mainHandler.post {
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
