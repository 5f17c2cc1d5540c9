/*
 * Runs the Play Integrity warm-up as a best-effort suspend step, and WarmUpAsyncContinuation wraps
 * that step as a function object that starts it on a supplied continuation.
 */
package app.cv.attestation

import app.ixronex.PlayIntegrityService
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * Every throwable from warmUp, cancellation included, is caught, so this always returns normally.
 */
suspend fun warmUpAsync(bridge: PlayIntegrityService) {
    // 失敗しても処理は続ける（メッセージを参照するのみ）
    runCatching { bridge.warmUp() }
        .onFailure { it.message }
}

/**
 * The start-up block that runs [warmUpAsync] on the application's attestation provider.
 */
class WarmUpAsyncContinuation(
    private val bridge: PlayIntegrityService,
    completion: Continuation<Unit>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        suspend { warmUpAsync(bridge) }.startCoroutineUninterceptedOrReturn(continuation)
}
