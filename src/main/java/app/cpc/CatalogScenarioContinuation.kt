/*
 * Continuation for owner.syncCpcCatalog. On each resumption it stores the result, sets the sign
 * bit of label while keeping its lower bits, and calls that method again, passing itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.cpc

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CatalogScenarioContinuation(private val owner: CpcCatalogSync, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        `label` = `label` or Int.MIN_VALUE
        return owner.syncCpcCatalog(this)
    }
    var useCase: CpcCatalogSync? = null
    var result: Any? = null
    var `label`: Int = 0
}
