/*
 * Defines a coroutine exception handler context element whose handleException does nothing, so
 * every exception routed to it is dropped.
 */
package app.dispatch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class MainExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    /**
     * Starts out pointing at this handler itself; volatile so writes are seen across threads.
     */
    @Volatile
    private var _preHandler: Any = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {}
}
