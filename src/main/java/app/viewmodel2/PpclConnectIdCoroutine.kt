/*
 * Obtains a connect ID for the view model's printer and picks the next AOA step from the integer
 * code returned by getConnectId. The code comes back as the return value, while the ID is written
 * into a StringBuffer. On code 10 with a well-formed ID, it stores mConnectId and launches the
 * next coroutine as serviceUrlJob. Codes 91, 92 and all other codes clear resultLiveData, post an
 * error state and log the failure. An instance can be used as a suspend block taking a scope;
 * invoke ignores the scope and calls run.
 */
package app.viewmodel2

import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsLogger
import app.webarchive.getConnectId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

internal class PpclConnectIdCoroutine(
    private val viewModel: PpclProcessingViewModel,
    private val monitoringEnabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        // Filled by getConnectId and read only after that call returns.
        val connectIdBuffer = StringBuffer()
        // Read only so that an uninitialized service fails before the request
        val service = viewModel.mPpclProcessingApplicationService
        val printer = viewModel.mPrinter

        val bridgeResult =
            withContext(Dispatchers.IO) {
                getConnectId(this, printer, connectIdBuffer)
            }

        // 10 means success; a connect ID that is not six alphanumerics is treated as code 100
        var result = bridgeResult as Int
        if (result == 10) {
            // matches() tests the whole string. For example, "AB12cd" passes, while "AB12c" or
            // "AB-12c" turns code 10 into 100 and falls to the else branch.
            val pattern = Pattern.compile("[a-zA-Z0-9]{6}")
            if (!pattern.matcher(connectIdBuffer.toString()).matches()) {
                result = 100
            }
        }

        when (result) {
            10 -> {
                viewModel.mConnectId = connectIdBuffer.toString()

                // With monitoring on, the cached-token and URL checks are skipped and the
                // app-token step runs at once.
                if (monitoringEnabled) {
                    viewModel.serviceUrlJob = viewModel.viewModelScope.launch {
                        PpclAoaAppTokenCoroutine(viewModel).run()
                    }
                } else {
                    val serviceLocal = viewModel.mPpclProcessingApplicationService
                    val macAddress: String = serviceLocal.printer.getMacAddress()
                    val tokenStore = serviceLocal.storage
                    // A stored key for this MAC address that itself maps to a value means a cached token
                    val cachedKey = tokenStore.preferences.getString(macAddress, null)

                    // Both lookups must be non-null. A missing MAC entry or a key with no stored
                    // value leads to fetching the AOA URL first, which then chains to the app
                    // token.
                    if (cachedKey != null && tokenStore.preferences.getString(cachedKey, null) != null) {
                        viewModel.serviceUrlJob = viewModel.viewModelScope.launch {
                            viewModel.createAoa()
                        }
                    } else {
                        viewModel.serviceUrlJob = viewModel.viewModelScope.launch {
                            PpclAoaUrlCoroutine(viewModel).run()
                        }
                    }
                }
            }

            // Codes 91 and 92 differ only in the error state posted. Both states carry the current
            // scanFlow.
            91 -> {
                viewModel.resultLiveData.postValue(null)
                viewModel.serviceErrorState.postValue(
                    PpclProcessingViewModel.EisState.EisServerError(viewModel.scanFlow)
                )
                AnalyticsLogger.logAoaProcessEnd(viewModel.mPrinter, "failure", "fail_to_get_connect_id")
            }

            92 -> {
                viewModel.resultLiveData.postValue(null)
                viewModel.serviceErrorState.postValue(
                    PpclProcessingViewModel.EisState.EisSeverDisconnected(viewModel.scanFlow)
                )
                AnalyticsLogger.logAoaProcessEnd(viewModel.mPrinter, "failure", "fail_to_get_connect_id")
            }

            else -> {
                viewModel.resultLiveData.postValue(null)
                viewModel.serviceErrorState.postValue(PpclProcessingViewModel.EisState.Idle)
                AnalyticsLogger.logAoaProcessEnd(viewModel.mPrinter, "failure", "fail_to_get_connect_id")
            }
        }
    }
}
