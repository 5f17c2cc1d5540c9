/*
 * Fetches an app token for the view model's current mConnectId on the IO dispatcher. On success it
 * launches AOA creation; otherwise the view model's handleResult receives the result.
 */
package app.viewmodel2

import androidx.lifecycle.viewModelScope
import app.aoa.AoaResult
import app.webarchive.getAppToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PpclAoaAppTokenCoroutine(
    private val viewModel: PpclProcessingViewModel
) {
    suspend fun run() {
        val service = viewModel.mPpclProcessingApplicationService
        val connectId = viewModel.mConnectId
        val result = withContext(Dispatchers.IO) {
            service.getAppToken(connectId)
        }

        if (result is AoaResult.Success) {
            // The new job overwrites the serviceUrlJob handle, so the view model holds the
            // creation step.
            viewModel.serviceUrlJob = viewModel.viewModelScope.launch {
                viewModel.createAoa()
            }
            return
        }

        viewModel.handleResult(result)
    }
}
