/*
 * Wraps a later call to the archiver's value resolver as a no-argument function. It passes a
 * caller-owned index reference that every invocation of this action shares, together with the raw
 * value, count, key and chunk size.
 */
package app.webarchive

import android.webkit.WebView
import kotlin.jvm.internal.Ref

class ResolveIndexedValueAction(
    private val index: Ref.IntRef,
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
            index,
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
