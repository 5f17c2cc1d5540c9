/*
 * Wraps a later call to the archiver's value resolver as a no-argument function. Unlike the
 * indexed variant, each invocation creates a fresh index reference starting at 0, so no position
 * carries over between calls.
 */
package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class ResolveValueAction(
    private val valueRaw: String,
    private val count: Int,
    private val archiver: MhtmlArchiver,
    private val key: String,
    private val chunkSize: Int,
    private val onNext: () -> Unit,
    private val webView: WebView,
    private val onFail: (Throwable) -> Unit
) : () -> Unit {
    override fun invoke() {
        MhtmlArchiver.Companion.resolveValue(
            Ref.IntRef(),
            valueRaw,
            count,
            archiver,
            key,
            chunkSize,
            onNext,
            webView,
            onFail
        )
    }
}
