/*
 * Fetches the AOA URL for the stored connect ID on the IO dispatcher. On success it chains to the
 * app-token step in the view model's scope; any other result goes to handleResult.
 */
package app.viewmodel2

import androidx.lifecycle.viewModelScope
import app.aoa.AoaResult
import app.webarchive.AoaUrlFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PpclAoaUrlCoroutine(
    private val viewModel: PpclProcessingViewModel
) {
    suspend fun run() {
        val service = viewModel.mPpclProcessingApplicationService
        val connectId = viewModel.mConnectId
        val result = withContext(Dispatchers.IO) {
            AoaUrlFetcher(service, connectId).run(this)
        }

        if (result is AoaResult.Success) {
            // Assigning serviceUrlJob overwrites the earlier handle with the chained app-token
            // job.
            viewModel.serviceUrlJob = viewModel.viewModelScope.launch {
                PpclAoaAppTokenCoroutine(viewModel).run()
            }
            return
        }

        viewModel.handleResult(result)
    }
}
