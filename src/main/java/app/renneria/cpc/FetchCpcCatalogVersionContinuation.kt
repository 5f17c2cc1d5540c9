/*
 * Resumes RenneRiaRepositoryImpl.fetchCpcCatalogVersion: invokeSuspend stores the result, sets the
 * sign bit of resultState and calls the method again with this continuation.
 */
package app.renneria.cpc

import A8.ContinuationImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaRepositoryImpl

/**
 * RenneRiaRepositoryImpl.fetchCpcCatalogVersion の中断再開用 Continuation
 */
class FetchCpcCatalogVersionContinuation(
    val repository: RenneRiaRepositoryImpl,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var resultState: Int = 0
    var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // OR with Int.MIN_VALUE keeps the low bits, e.g. 1 becomes Int.MIN_VALUE + 1.
        this.resultState = resultState or Int.MIN_VALUE
        return repository.fetchCpcCatalogVersion(this)
    }
}
