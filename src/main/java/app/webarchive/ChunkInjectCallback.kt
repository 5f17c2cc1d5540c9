package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * Once window.__WV_BIG[encKey] is open, sends the total characters of chunks into it in pieces of
 * chunkSize (PrepareDomTask) and joins them into window.__WV_MAP.
 */
class ChunkInjectCallback(
    private val chunks: String,
    private val encKey: String,
    private val total: Int,
    private val chunkSize: Int,
    private val archiver: MhtmlArchiver,
    private val onSuccess: ResumeUnitOnSuccess,
    private val webView: WebView,
    private val onError: ResumeUnitOnError
) : () -> Unit {
    override fun invoke() {
        val count = (total + chunkSize - 1) / chunkSize
        PrepareDomTask(Ref.IntRef(), chunks, encKey, count, chunkSize, archiver, onSuccess, webView, onError).invoke()
    }
}
