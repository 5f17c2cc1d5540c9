/*
 * Sends one key and value through MhtmlArchiver.sendChunked, then hands off to a
 * ChunkedSendAction. That action shares the same chunk counter, entry iterator and size limit, so
 * the following chunks continue where this one stopped.
 */
package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

internal class ChunkLoopTask(
    private val key: String,
    private val value: String,
    private val chunkLimit: Int,
    private val owner: MhtmlArchiver,
    private val webView: WebView,
    private val onFail: (Throwable) -> Unit,
    private val chunkNo: Ref.IntRef,
    private val entries: Iterator<String>,
    private val chunkMaxChars: Ref.IntRef,
    private val onDone: () -> Unit
) : () -> Unit {
  override fun invoke(): Unit = MhtmlArchiver.sendChunked(
  owner,
  webView,
  onFail,
  key,
  value,
  chunkLimit,
  ChunkedSendAction(
    archiver = owner,
    webView = webView,
    chunkNo = chunkNo,
    entries = entries,
    chunkMaxChars = chunkMaxChars,
    chunkSize = chunkLimit,
    onFail = onFail,
    onDone = onDone
  )
)
}
