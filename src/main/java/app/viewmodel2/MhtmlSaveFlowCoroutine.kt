/*
 * Runs an MHTML save of a WebView and sends its results, errors and progress into a ProducerScope
 * channel through trySend callbacks. Before the save starts, the archiver's result flag and
 * finished state are reset. Its attach-state listener is re-registered and the WebView's current
 * attach state is recorded. The save coroutine is then launched in the archiver's own scope, and
 * run suspends in awaitClose until the channel is closed or cancelled.
 */
package app.viewmodel2

import android.net.Uri
import android.os.SystemClock
import android.webkit.WebView
import androidx.room.StageListenerAdapter
import androidx.work.impl.model.FailureResultSender
import app.callback.CallbackWrapper
import app.serialization.PolymorphicDescriptorInit
import app.webarchive.MhtmlArchiver
import app.webarchive.MhtmlSaveCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

class MhtmlSaveFlowCoroutine(
    private val scope: ProducerScope<Any>,
    private val mhtmlRenderer: MhtmlArchiver,
    private val webView: WebView,
    private val baseUrl: String,
    private val uri: Uri,
) {
    suspend fun run() {
        // 保存処理の結果をFlowへ流すコールバック
        val onResult: (Any) -> Unit = { value -> scope.trySend(value) }
        val onError: (Any) -> Unit = { value -> scope.trySend(value) }
        val onProgress: (Any) -> Unit = { value -> scope.trySend(value) }
        val charset = Charsets.UTF_8
        SystemClock.elapsedRealtime()
        mhtmlRenderer.resultStore.set(false)
        mhtmlRenderer.isFinished = false
        // Removing before adding keeps the listener registered only once, even when run is called
        // again on the same WebView.
        webView.removeOnAttachStateChangeListener(mhtmlRenderer.attachStateListener)
        webView.addOnAttachStateChangeListener(mhtmlRenderer.attachStateListener)
        mhtmlRenderer.attached = webView.isAttachedToWindow
        // Progress values reach the channel through onProgress, wrapped in CallbackWrapper with 1.
        // The final result uses onResult with 0.
        val progressCallback = CallbackWrapper(onProgress, 1)


        mhtmlRenderer.scope.launch {
            MhtmlSaveCoroutine(
                mhtmlRenderer,
                webView,
                baseUrl,
                PolymorphicDescriptorInit(FailureResultSender(scope, 4), 1),
                StageListenerAdapter(progressCallback, 0),
                charset,
                uri,
                CallbackWrapper(onResult, 0)
            ).run(this)
        }
        // awaitClose keeps the producer open while the launched save sends values. Without it, run
        // would return and the channel could close before any result arrived.
        scope.awaitClose { }
    }

}
