/*
 * Resumes RenneRiaRepositoryImpl.fetchCpcSupport: invokeSuspend saves the result, sets the sign
 * bit of resultState and calls the method again with nulls and this continuation.
 */
package app.renneria.cpc

import A8.ContinuationImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CapabilityResult
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaRepositoryImpl
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import printer.registration.PrinterRegistrar

/**
 * RenneRiaRepositoryImpl.fetchCpcSupport の中断再開用 Continuation
 */
class FetchCpcSupportContinuation(
    val repository: RenneRiaRepositoryImpl,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    var resultState: Int = 0
    var result: Any? = null
    /**
     * These public vars start null and can hold the repository method's intermediate values
     * between resumptions.
     */
    var cachedRepository: RenneRiaRepositoryImpl? = null
    var statusHolder: CapabilityResult.Support? = null
    var printerExtension: IjCsPrinterExtension? = null
    var supportInfo: PrinterRegistrar? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.resultState = resultState or Int.MIN_VALUE
        return repository.fetchCpcSupport(null, null, this)
    }
}
