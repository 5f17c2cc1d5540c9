/*
 * Pulls the page's HTML piece by piece from a script-side stream object. Each request schedules an
 * HtmlStreamRequest through archiver.runTask under the label NEXT_HTML_CHUNK. That request
 * evaluates a script and hands the reply to StreamChunkCallback, which writes the chunk and later
 * calls streamNextChunk again, until the stream reports done. writeArchive and writeHtml both
 * forward to streamNextChunk unchanged. All ten values are passed through every round, so the same
 * output stream, boundary, charset and finished flag are shared by every chunk of one archive.
 */
package app.webarchive

import android.webkit.WebView
import app.serialization.PolymorphicDescriptorInit
import app.ui.handlers.ActivityExtraFunction
import java.io.BufferedOutputStream
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean

class HtmlStreamRequest(
    private val webView: WebView,
    private val pageSnapshot: ActivityExtraFunction,
    private val resultSink: PolymorphicDescriptorInit,
    private val listener: DeleteUriOnError,
    private val onFinish: DeferredAction,
    private val archiver: MhtmlArchiver,
    private val output: BufferedOutputStream,
    private val boundary: String,
    private val charset: Charset,
    private val finished: AtomicBoolean
) : () -> Unit {

    override fun invoke() {

        // If window.__WV_HTML_STREAM is missing or next throws, the script returns an ok:false
        // JSON object, which StreamChunkCallback reports as an error. Otherwise it returns
        // whatever next yields, which the callback reads for its ok, done and chunk fields.
        val script =
            """
            (function(){
              try{
                if(!window.__WV_HTML_STREAM) return JSON.stringify({ok:false, err:"no_stream"});
                var s = window.__WV_HTML_STREAM.next(120000);
                return s;
              }catch(e){
                return JSON.stringify({ok:false, err:String(e)});
              }
            })();
            """.trimIndent()

        // evaluateJavascript returns a script string as a JSON-encoded value, so the callback
        // decodes it before parsing it as a JSONObject.
        webView.evaluateJavascript(
            script,
            StreamChunkCallback(
                webView = webView,
                pageSnapshot = pageSnapshot,
                continuation = resultSink,
                listener = listener,
                onFinish = onFinish,
                archiver = archiver,
                output = output,
                boundary = boundary,
                charset = charset,
                finished = finished
            )
        )
    }
}

/** Asks the page for the next chunk of its HTML stream; the chunk is written on arrival. */
fun MhtmlArchiver.Companion.streamNextChunk(
    webView: WebView, pageSnapshot: ActivityExtraFunction, continuation: PolymorphicDescriptorInit, listener: DeleteUriOnError,
    onFinish: DeferredAction, archiver: MhtmlArchiver, output: BufferedOutputStream, boundary: String, charset: Charset, finished: AtomicBoolean,
) {
    // Each call builds a new HtmlStreamRequest, but it carries the same shared state as the
    // previous round.
    archiver.runTask(webView, "NEXT_HTML_CHUNK", 0, 200, 16L,
        HtmlStreamRequest(webView, pageSnapshot, continuation, listener, onFinish, archiver, output, boundary, charset, finished))
}

/** Starts writing the page's HTML, once its stream is open. */
fun MhtmlArchiver.Companion.writeArchive(
    webView: WebView, pageSnapshot: ActivityExtraFunction, continuation: PolymorphicDescriptorInit, listener: DeleteUriOnError,
    onFinish: DeferredAction, archiver: MhtmlArchiver, output: BufferedOutputStream, boundary: String, charset: Charset, finished: AtomicBoolean,
) = streamNextChunk(webView, pageSnapshot, continuation, listener, onFinish, archiver, output, boundary, charset, finished)

/** Goes on with the HTML after a chunk was written. */
fun MhtmlArchiver.Companion.writeHtml(
    webView: WebView, pageSnapshot: ActivityExtraFunction, continuation: PolymorphicDescriptorInit, listener: DeleteUriOnError,
    onFinish: DeferredAction, archiver: MhtmlArchiver, output: BufferedOutputStream, boundary: String, charset: Charset, finished: AtomicBoolean,
) = streamNextChunk(webView, pageSnapshot, continuation, listener, onFinish, archiver, output, boundary, charset, finished)
