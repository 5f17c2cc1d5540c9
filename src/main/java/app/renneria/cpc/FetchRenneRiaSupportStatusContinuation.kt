/*
 * Resumes RenneRiaRepositoryImpl.fetchRenneRiaSupportStatus: it records the result, sets
 * resultState's top bit and passes itself back as the method's continuation.
 */
package app.renneria.cpc

import A8.ContinuationImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaRepositoryImpl

/**
 * RenneRiaRepositoryImpl.fetchRenneRiaSupportStatus の中断再開用 Continuation
 */
class FetchRenneRiaSupportStatusContinuation(
    val repository: RenneRiaRepositoryImpl,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var resultState: Int = 0
    var result: Any? = null
    var cachedRepository: RenneRiaRepositoryImpl? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.resultState = resultState or Int.MIN_VALUE
        return repository.fetchRenneRiaSupportStatus(this)
    }
}
