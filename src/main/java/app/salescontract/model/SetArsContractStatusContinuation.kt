/*
 * Runs the selected printer's contract status refresh on the IO dispatcher. It then posts null to
 * the LiveData so observers learn the refresh finished, whether or not anything changed.
 */
package app.salescontract.model

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetArsContractStatusContinuation(
    val useCase: SetSalesServiceContractStatusUseCase,
    val liveData: MutableLiveData<Void>
)
    : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(p1: CoroutineScope)
    {
        withContext(Dispatchers.IO, SetSalesServiceContractStatusContinuation(useCase))
        liveData.postValue(null)
    }
}
