/*
 * Handles the string a WebView script reports after starting the HTML stream. The value is decoded
 * by MhtmlArchiver.decode and parsed as JSON. A false or missing "ok", or any throwable during
 * decoding or parsing, goes to MhtmlArchiver.reportError with the shared done flag, output stream
 * and result handler, and the method then stops. Otherwise all the held state is passed unchanged
 * to MhtmlArchiver.writeArchive to continue the archive.
 */
package app.webarchive

import android.webkit.ValueCallback
import android.webkit.WebView
import app.serialization.PolymorphicDescriptorInit
import app.ui.handlers.ActivityExtraFunction
import org.json.JSONObject
import java.io.BufferedOutputStream
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean

internal class InitHtmlCallback(
    private val webView: WebView,
    private val resources: ActivityExtraFunction,
    private val continuation: PolymorphicDescriptorInit,
    private val resultHandler: DeleteUriOnError,
    private val archiveState: DeferredAction,
    private val owner: MhtmlArchiver,
    private val outputStream: BufferedOutputStream,
    private val boundary: String,
    private val charset: Charset,
    private val done: AtomicBoolean,
) : ValueCallback<String?> {
    override fun onReceiveValue(raw: String?) {
        val s = raw as String?
        try {
            // The script result arrives as an encoded string holding the JSON status.
            val json = MhtmlArchiver.decode(s)
            val resultJson = JSONObject(json)
            // A missing "ok" key counts as failure.
            val ok = resultJson.optBoolean("ok", false)
            if (!ok) {
                MhtmlArchiver.reportError(
                    continuation,
                    done,
                    outputStream,
                    resultHandler,
                    IllegalStateException("INIT_HTML_STREAM failed: ${resultJson.optString("err")}"),
                )
                return
            }
        } catch (t: Throwable) {
            MhtmlArchiver.reportError(continuation, done, outputStream, resultHandler, t)
            return
        }

        MhtmlArchiver.writeArchive(
            webView,
            resources,
            continuation,
            resultHandler,
            archiveState,
            owner,
            outputStream,
            boundary,
            charset,
            done,
        )
    }
}
