/*
 * A deferred action that passes one chunked value, its index and count, and the fail and done
 * callbacks to MhtmlArchiver.injectChunkedValue.
 */
package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class ChunkInjectAction(
        private val value: String,
        private val key: String,
        private val index: Int,
        private val count: Int,
        private val owner: MhtmlArchiver,
        private val onFail: (Long?) -> Unit,
        private val webView: WebView,
        private val onDone: () -> Unit) : () -> Unit {

    override fun invoke() {
        // A new IntRef is made on each invoke, so every call starts from zero.
        MhtmlArchiver.injectChunkedValue(
                Ref.IntRef(), value, key, index, count, owner, onFail, webView, onDone)
    }
}
