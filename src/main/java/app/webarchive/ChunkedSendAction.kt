/*
 * Wraps a later call to the archiver's chunk sender as a no-argument function, so it can be
 * scheduled. The shared chunk number and max-chars references carry state from one send to the
 * next.
 */
package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class ChunkedSendAction(
    private val archiver: MhtmlArchiver,
    private val webView: WebView,
    private val chunkNo: Ref.IntRef,
    private val entries: Iterator<String>,
    private val chunkMaxChars: Ref.IntRef,
    private val chunkSize: Int,
    private val onFail: (Throwable) -> Unit,
    private val onDone: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Every field is passed through unchanged, so the sender sees the same references and
        // callbacks on each invocation.
        MhtmlArchiver.Companion.sendChunks(
            archiver,
            webView,
            chunkNo,
            entries,
            chunkMaxChars,
            chunkSize,
            onFail,
            onDone
        )
    }
}
