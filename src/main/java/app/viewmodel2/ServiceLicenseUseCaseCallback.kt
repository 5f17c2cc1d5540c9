package app.viewmodel2

import androidx.lifecycle.viewModelScope
import app.agreement.AgreementCallback
import app.viewmodel2.ViewerViewModel.Effect
import app.viewmodel2.ViewerViewModel.Progress
import app.viewmodel2.ViewerViewModel.UiState
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.launch

/**
 * Maps each agreement outcome to ViewerViewModel state, inside viewModelScope so work is cancelled
 * with the ViewModel.
 */
class ServiceLicenseUseCaseCallback(
    private val viewModel: ViewerViewModel,
    private val extension: IjCsPrinterExtension
) : AgreementCallback {
    override fun onShouldShowAbpScreenByPpNotUpdated() {
        viewModel.viewModelScope.launch {
            // A new UiState replaces the old one, so every field except progress returns to its
            // default before navigating.
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateNext)
        }
    }

    override fun onDownloadFailure() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateSettings)
        }
    }

    override fun onShouldShowAbpScreenByPpUpdated() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateHome)
        }
    }

    /**
     * Ends progress without navigating.
     */
    override fun onShouldExecuteFunction() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
        }
    }

    /**
     * Send success and send failure both go on to the eligibility check and leave progress to that
     * check.
     */
    override fun onSendSuccess() {
        viewModel.viewModelScope.launch { checkCvCatalogExpiry(extension) }
    }

    override fun onParseFailure() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateHelp)
        }
    }

    override fun onSendFailure() {
        viewModel.viewModelScope.launch { checkCvCatalogExpiry(extension) }
    }

    override fun onSendFailureAuthenticationSettingRequired() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
        }
    }

    private suspend fun checkCvCatalogExpiry(extension: IjCsPrinterExtension) {
        viewModel.checkCvFeatureEligibilityAsync(extension)
    }
}
