package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * Continues the chunk loop by calling MhtmlArchiver.processChunks with the captured state.
 *
 * ----------------------------------------------------------------------
 *  CONTEXT
 * ----------------------------------------------------------------------
 *   owner: MhtmlArchiver                        – the orchestrator.
 *   webView: WebView                               – target view for evaluations.
 *   chunkNo: IntRef                                – current chunk index holder.
 *   entries: Iterator                              – remaining entries.
 *   chunkMaxChars: IntRef                          – per‑chunk character limit holder.
 *   start: Int                                     – passed on unchanged.
 *   onFail                                         – failure callback.
 *   onDone                                         – completion callback.
 */
class ChunkLoopAction(
    @JvmField val owner: MhtmlArchiver,
    @JvmField val webView: WebView,
    @JvmField val chunkNo: Ref.IntRef,
    @JvmField val entries: Iterator<Any?>,
    @JvmField val chunkMaxChars: Ref.IntRef,
    @JvmField val start: Int,
    @JvmField val onFail: (Any?) -> Any?,
    @JvmField val onDone: () -> Any?
) : () -> Any? {
    /**
     * Hands every captured value back to processChunks unchanged. The same entries iterator is
     * shared, so each pass resumes where the last one stopped consuming, and nothing is reset
     * here.
     */
    override fun invoke(): Any? {
        MhtmlArchiver.processChunks(
            owner,
            webView,
            chunkNo,
            entries,
            chunkMaxChars,
            start,
            onFail,
            onDone
        )
        // Returns Unit, like the other callbacks in this package.
        return Unit
    }
}
