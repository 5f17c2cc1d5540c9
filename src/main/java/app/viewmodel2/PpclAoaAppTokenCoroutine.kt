package app.viewmodel2

import androidx.lifecycle.viewModelScope
import app.webarchive.GetAppTokenContinuation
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
            GetAppTokenContinuation(service, connectId).run()
        }

        // On success the AOA action is launched as a new job stored in serviceUrlJob. Any other
        // result goes to handleResult instead.
        if (result is AoaResult.Success) {
            viewModel.serviceUrlJob = viewModel.viewModelScope.launch {
                CreateAoaAction(viewModel).run()
            }
            return
        }

        viewModel.handleResult(result)
    }
}
