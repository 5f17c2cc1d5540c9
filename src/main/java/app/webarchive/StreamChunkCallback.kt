/*
 * Handles each reply to a NEXT_HTML_CHUNK request and picks the next step of the HTML stream. The
 * reply is decoded and parsed as JSON, and a parse failure or an ok:false reply goes to
 * MhtmlArchiver.reportError. A non-empty chunk is encoded and written on the archiver's scope,
 * with MhtmlStreamWriter passed as the completion step together with the done flag. An empty chunk
 * that is not done requests the next chunk directly. An empty chunk with done writes the closing
 * multipart boundary and then runs StreamCloser.
 */
package app.webarchive

import android.webkit.ValueCallback
import android.webkit.WebView
import app.serialization.PolymorphicDescriptorInit
import app.ui.handlers.ActivityExtraFunction
import java.io.BufferedOutputStream
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch
import org.json.JSONObject

class StreamChunkCallback(
    private val webView: WebView,
    private val pageSnapshot: ActivityExtraFunction,
    private val continuation: PolymorphicDescriptorInit,
    private val listener: DeleteUriOnError,
    private val onFinish: DeferredAction,
    private val archiver: MhtmlArchiver,
    private val output: BufferedOutputStream,
    private val boundary: String,
    private val charset: Charset,
    private val finished: AtomicBoolean
) : ValueCallback<String> {

    override fun onReceiveValue(raw: String?) {
        val payload = runCatching {
            val decoded = MhtmlArchiver.decode(raw)
            JSONObject(decoded)
        }
            .onFailure { err ->
                MhtmlArchiver.reportError(
                    continuation,
                    finished,
                    output,
                    listener,
                    err
                )
            }
            .getOrNull() ?: return

        // A reply counts as failed only when ok is present and false, so a reply without an ok
        // field, such as {"done":true}, is processed normally.
        if (payload.has("ok") && !payload.optBoolean("ok", true)) {
            val err = payload.optString("err")
            val cause = IllegalStateException("NEXT_HTML_CHUNK failed: $err")

            MhtmlArchiver.reportError(
                continuation,
                finished,
                output,
                listener,
                cause
            )
            return
        }

        // Missing fields fall back to not done and an empty chunk, so an empty JSON object simply
        // triggers another request.
        val done = payload.optBoolean("done", false)
        val chunk = payload.optString("chunk", "")

        if (chunk.isNotEmpty()) {
            // Uses the same charset as the footer below, so the whole stream is written in a
            // single encoding.
            val bytes = chunk.toByteArray(charset)

            val afterWrite = MhtmlStreamWriter(
                done,
                charset,
                archiver,
                webView,
                continuation,
                finished,
                output,
                listener,
                boundary,
                pageSnapshot,
                onFinish
            )

            // The write runs on a coroutine so this callback returns at once. This branch issues
            // no further request itself, so the chunk order depends on afterWrite continuing only
            // after the write has finished.
            archiver.scope.launch {
                writeBytesCoroutine(
                    archiver = archiver,
                    onComplete = afterWrite,
                    outputStream = output,
                    bytes = bytes,
                    failureCallback = continuation,
                    cancelled = finished,
                    errorHandler = listener
                )
            }
            return
        }

        // Nothing is written for an empty chunk that is not done; the stream is simply asked
        // again.
        if (!done) {
            MhtmlArchiver.streamNextChunk(
                webView,
                pageSnapshot,
                continuation,
                listener,
                onFinish,
                archiver,
                output,
                boundary,
                charset,
                finished
            )
            return
        }

        // Closes the multipart body with the final delimiter; for example, boundary b1 yields
        // "\r\n\r\n--b1--\r\n\r\n".
        val footer = "\r\n\r\n--$boundary--\r\n\r\n".toByteArray(charset)

        val afterWrite = StreamCloser(
            archiver,
            pageSnapshot,
            finished,
            output,
            onFinish
        )

        archiver.scope.launch {
            writeBytesCoroutine(
                archiver = archiver,
                onComplete = afterWrite,
                outputStream = output,
                bytes = footer,
                failureCallback = continuation,
                cancelled = finished,
                errorHandler = listener
            )
        }
    }
}
