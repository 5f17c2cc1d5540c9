package app.webarchive

import android.webkit.WebView

/**
 * Continues the chunk loop by calling MhtmlArchiver.processChunks with the captured state.
 *
 * ----------------------------------------------------------------------
 *  CONTEXT
 * ----------------------------------------------------------------------
 *   owner: MhtmlArchiver                        – the orchestrator.
 *   webView: WebView                               – target view for evaluations.
 *   chunkNo: G_2                                   – current chunk index holder.
 *   entries: Iterator                              – remaining entries.
 *   chunkMaxChars: G_2                             – per‑chunk character limit holder.
 *   start: Int                                     – passed on unchanged.
 *   onFail                                         – failure callback.
 *   onDone                                         – completion callback.
 */
class ChunkLoopAction(
    @JvmField val owner: MhtmlArchiver,
    @JvmField val webView: WebView,
    @JvmField val chunkNo: kotlin.jvm.internal.G_2,
    @JvmField val entries: Iterator<Any?>,
    @JvmField val chunkMaxChars: kotlin.jvm.internal.G_2,
    @JvmField val start: Int,
    @JvmField val onFail: I8.l_2,
    @JvmField val onDone: I8.a_2
) : I8.a_2 {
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
        // Returns u8.E_2.a, like the other callbacks in this package.
        return u8.E_2.a
    }
}
