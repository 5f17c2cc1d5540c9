/*
 * Starts an MHTML archive once a WebView script result arrives. It opens targetUri for writing,
 * writes the top-level MIME headers and the first HTML part, then hands the same buffered stream
 * to a ChunkWriteTask run through owner.runTask. If the stream cannot be opened, the target is
 * deleted and continuation gets the error. If a header write fails, MhtmlArchiver.reportError gets
 * the shared done flag. The boundary, charset and done flag made here travel with the task, so
 * later writes use the same values.
 */
package app.webarchive

import android.content.ContentResolver
import android.net.Uri
import android.os.SystemClock
import android.webkit.ValueCallback
import android.webkit.WebView
import app.cpc.navigation.ClickAction
import app.serialization.PolymorphicDescriptorInit
import app.ui.handlers.ActivityExtraFunction
import kotlinx.coroutines.CoroutineScope
import java.io.BufferedOutputStream
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

internal class MhtmlSaveCallback(
    val owner: MhtmlArchiver,
    val targetUri: Uri,
    val scope: CoroutineScope,
    val webView: WebView,
    val title: String,
    val charset: Charset,
    val body: String,
    val continuation: PolymorphicDescriptorInit,
    val doneCallback: ClickAction,
) : ValueCallback<String?> {
    override fun onReceiveValue(raw: String?) {
        val startResult = raw as String?
        val t0 = SystemClock.elapsedRealtime()

        val cr: ContentResolver = owner.context.contentResolver
        // Mode "w" opens the target for writing. On failure the target is deleted, with delete
        // errors ignored, before continuation gets the exception.
        val out = try {
            cr.openOutputStream(targetUri, "w")
        } catch (e: Exception) {
            try {
                cr.delete(targetUri, null, null)
            } catch (_: Throwable) {
            }
            continuation(e)
            return
        }
        // A null stream is handled like a failed open, with its own exception.
        if (out == null) {
            try {
                owner.context.contentResolver.delete(targetUri, null, null)
            } catch (_: Throwable) {
            }
            continuation(IllegalStateException("openOutputStream returned null"))
            return
        }

        val archiveState = DeferredAction(0, owner, targetUri)
        val resultHandler = DeleteUriOnError(scope, owner, targetUri)
        val chunkResources = ActivityExtraFunction(doneCallback, 1)

        // A random UUID for each archive keeps the boundary line from matching text inside the
        // saved page, as MIME requires.
        val boundary = "----WebViewMhtmlBoundary_" + UUID.randomUUID()
        val date =
            SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                .format(Date())

        val bos = BufferedOutputStream(out)
        // done starts false and is shared by reportError and the task that writes the rest.
        val done = AtomicBoolean(false)

        try {
            bos.write(MhtmlArchiver.encodeLine(charset, "From: <Saved by WebViewMhtmlArchiver>"))
            bos.write(MhtmlArchiver.encodeLine(charset, "Subject: $title"))
            bos.write(MhtmlArchiver.encodeLine(charset, "Date: $date"))
            bos.write(MhtmlArchiver.encodeLine(charset, "MIME-Version: 1.0"))
            bos.write(MhtmlArchiver.encodeLine(charset, "Content-Type: multipart/related; type=\"text/html\"; boundary=\"$boundary\""))
            // This empty line ends the top-level headers, and the next line opens the first part.
            bos.write(MhtmlArchiver.encodeLine(charset, ""))

            bos.write(MhtmlArchiver.encodeLine(charset, "--$boundary"))
            bos.write(MhtmlArchiver.encodeLine(charset, "Content-Type: text/html; charset=${charset.name()}"))
            bos.write(MhtmlArchiver.encodeLine(charset, "Content-Transfer-Encoding: binary"))
            bos.write(MhtmlArchiver.encodeLine(charset, "Content-Location: $title"))
            bos.write(MhtmlArchiver.encodeLine(charset, ""))
            // A blank body writes no HTML bytes, leaving only the part headers. Otherwise the body
            // and a newline are encoded in charset, the charset named in the part header.
            if (!body.isBlank()) {
                val htmlBytes = (body + "\n").toByteArray(charset)
                bos.write(htmlBytes)
            }
        } catch (t: Throwable) {
            MhtmlArchiver.reportError(continuation, done, bos, resultHandler, t)
            return
        }

        // bos is not closed in this method. The open stream, boundary, charset and done flag go to
        // the ChunkWriteTask run under the name INIT_HTML_STREAM.
        owner.runTask(
            webView,
            "INIT_HTML_STREAM",
            0,
            200,
            16L,
            ChunkWriteTask(
                webView,
                chunkResources,
                continuation,
                resultHandler,
                archiveState,
                owner,
                bos,
                boundary,
                charset,
                done,
            ),
        )
    }
}
