/*
 * Base continuation that keeps a coroutine context and caches the continuation returned by the
 * context's ContinuationInterceptor. intercepted() asks the interceptor once, or falls back to
 * itself, and stores the result. releaseIntercepted() gives a wrapped continuation back to the
 * interceptor, then stores CompletedContinuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.CompletedContinuation

abstract class InterceptedContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuationImpl(completion) {

    /**
     * Throws NullPointerException if it was built with neither an explicit context nor a
     * completion.
     */
    override val context: CoroutineContext
        get() = _context!!

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    /** Lazily created intercepted continuation; set to [CompletedContinuation] once released. */
    @Transient
    private var intercepted: Continuation<Any?>? = null

    fun intercepted(): Continuation<Any?> =
        intercepted ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
            .also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Nothing is released when intercepted() was never called or the interceptor returned this
        // object unchanged.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
