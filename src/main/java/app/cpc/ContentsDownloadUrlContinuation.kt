/*
 * Continuation for owner.loadDownloadUrl. Each resumption stores the incoming result, sets the
 * sign bit of label while keeping its lower bits, and calls loadDownloadUrl again with both string
 * arguments null and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.cpc

import jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc.CreativeParkRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContentsDownloadUrlContinuation(private val owner: CreativeParkRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        `label` = `label` or Int.MIN_VALUE
        return owner.loadDownloadUrl(null as String?, null as String?, this)
    }
    var useCase: CreativeParkRepository? = null
    var result: Any? = null
    var `label`: Int = 0
}
