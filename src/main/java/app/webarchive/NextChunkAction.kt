/*
 * A deferred action that forwards to MhtmlArchiver.injectNextChunk with a chunk counter, a chunk
 * size limit and an entry iterator.
 */
package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class NextChunkAction(
        private val owner: MhtmlArchiver,
        private val webView: WebView,
        private val chunkNo: Ref.IntRef,
        private val entries: MutableIterator<Map.Entry<String, List<String>>>,
        private val chunkMaxChars: Ref.IntRef,
        private val index: Int,
        private val onFail: (Long?) -> Unit,
        private val onDone: () -> Unit
) : () -> Unit {

    override fun invoke() {
        // chunkNo, chunkMaxChars and entries are held by reference, so changes made to them in one
        // call are seen by later invocations and by the caller.
        MhtmlArchiver.injectNextChunk(
                owner, webView, chunkNo, entries, chunkMaxChars, index, onFail, onDone)
    }
}
