/*
 * Defers a page script run: when invoked, it evaluates the archiver's scriptSource in the WebView.
 * The result goes to an InitHtmlCallback built from the same captured objects, including the
 * output stream, boundary, charset and done flag.
 */
package app.webarchive

import android.webkit.WebView
import app.ui.handlers.ActivityExtraFunction
import java.io.BufferedOutputStream
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("FunctionName")
class ChunkWriteTask(val webView: WebView, val session: ActivityExtraFunction, val function: app.serialization.PolymorphicDescriptorInit, val message: DeleteUriOnError, val status: DeferredAction, val javaClass: MhtmlArchiver, val superClass: BufferedOutputStream, val boundary: String, val charset: Charset, val done: AtomicBoolean) : Function0<Unit> {
	override fun invoke() {
		webView.evaluateJavascript(
    javaClass.scriptSource, InitHtmlCallback(
    webView,
        session,
        function,
        message,
        status,
        javaClass,
        superClass,
        boundary,
        charset,
        done
        )
    )
}
}
