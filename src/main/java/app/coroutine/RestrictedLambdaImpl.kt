/*
 * Restricted-suspension counterpart of LambdaContinuationImpl: it adds an arity, and its context
 * is always EmptyCoroutineContext. It renders through Reflection when no completion exists.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class RestrictedLambdaImpl(
    override val arity: Int,
    completion: Continuation<Any?>?
) : RestrictedSuspendContinuation(completion), FunctionBase<Any?> {
    constructor(arity: Int) : this(arity, null)

    override fun toString(): String = if (completion == null)
        Reflection.renderLambdaToString(this) else super.toString()
}
