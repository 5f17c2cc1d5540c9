/*
 * Holds everything one archive-writing step needs and runs that step when invoked as a plain
 * function. The HTML branch calls writeHtml directly. The boundary branch encodes the closing
 * delimiter and launches writeBytesCoroutine on the archiver's scope, which writes the bytes on
 * the archiver's dispatcher, then runs a StreamCloserCopy built from the same stream and state, or
 * sends any error to reportError.
 */
package app.webarchive

import android.webkit.WebView
import app.ui.handlers.ActivityExtraFunction
import java.io.BufferedOutputStream
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

/**
 * Either streams the HTML through [MhtmlArchiver.writeHtml] or, when [sendBoundary]
 * is set, writes the closing MIME boundary.
 * Constructed with all values in scope at the call site.
 */
internal class MhtmlStreamWriter(
    private val sendBoundary: Boolean,
    private val charset: Charset,
    private val archiver: MhtmlArchiver,
    private val webView: WebView,
    private val failureCallback: app.serialization.PolymorphicDescriptorInit,
    private val cancelled: AtomicBoolean,
    private val outputStream: BufferedOutputStream,
    private val errorHandler: DeleteUriOnError,
    private val boundary: String,
    private val htmlSource: ActivityExtraFunction,
    private val progressReporter: DeferredAction
) : () -> Unit {

    override fun invoke() {
        if (!sendBoundary) {
            MhtmlArchiver.writeHtml(
                webView, htmlSource, failureCallback, errorHandler, progressReporter,
                archiver, outputStream, boundary, charset, cancelled
            )
        } else {
            // With boundary "b1" this yields CRLF CRLF "--b1--" CRLF CRLF, the terminating
            // delimiter that ends a multipart body.
            val closingBoundary = ("\r\n\r\n--$boundary--\r\n\r\n").toByteArray(charset)
            val closer = StreamCloserCopy(
                archiver,
                htmlSource,
                cancelled,
                outputStream,
                progressReporter
            )
            // invoke returns without waiting for this write to finish.
            archiver.scope.launch {
                writeBytesCoroutine(
                    archiver,
                    closer,
                    outputStream,
                    closingBoundary,
                    failureCallback,
                    cancelled,
                    errorHandler
                )
            }
        }
    }
}
