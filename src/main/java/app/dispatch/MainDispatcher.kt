/*
 * Provides an abstract main-thread dispatcher that also implements Delay, leaving dispatching to
 * subclasses; the file-level suppressions let it reach the coroutine library's internal
 * DefaultDelay.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.dispatch

import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

abstract class MainDispatcher : MainCoroutineDispatcher(), Delay {
    /**
     * The handle comes straight from DefaultDelay, so disposing it cancels the callback there.
     */
    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
        // Timed callbacks are delegated to `DefaultDelay`, not scheduled on this dispatcher.
        return DefaultDelay.invokeOnTimeout(timeMillis, block, context)
    }
}
