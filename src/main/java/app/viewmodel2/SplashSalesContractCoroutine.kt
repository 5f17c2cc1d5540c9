/*
 * Sets the sales service contract status through a use case on the IO dispatcher. Null is posted
 * to cloudUpdateLiveData only after withContext returns, so the post always follows the status
 * step.
 */
package app.viewmodel2

import app.salescontract.model.SetSalesServiceContractStatusContinuation
import app.salescontract.model.SetSalesServiceContractStatusUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashSalesContractCoroutine(private val viewModel: CloudAppInfoViewModel) {

    suspend fun run() {
        val useCase = SetSalesServiceContractStatusUseCase(viewModel.mPrinterManagerApplicationService)
        withContext(Dispatchers.IO) {
            SetSalesServiceContractStatusContinuation(useCase).invoke(this)
        }
        viewModel.cloudUpdateLiveData.postValue(null)
    }
}
