/*
 * Handles each outcome of the agreement and capability check by updating ViewerViewModel. Every
 * callback launches a coroutine in viewModelScope. Most callbacks replace uiState with a fresh
 * UiState marked Done, and several then emit a navigation effect. When the agreement was sent, or
 * its sending failed, the callback instead continues to the CV feature eligibility check with the
 * held extension, leaving uiState to that check.
 */
package app.viewmodel2

import androidx.lifecycle.viewModelScope
import app.agreement.CapabilityFetcher
import app.viewmodel2.ViewerViewModel.Effect
import app.viewmodel2.ViewerViewModel.Progress
import app.viewmodel2.ViewerViewModel.UiState
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import kotlinx.coroutines.launch

class ServiceLicenseUseCaseCallback(
    private val viewModel: ViewerViewModel,
    private val extension: IjCsPrinterExtension
) : CapabilityFetcher {
    override fun onAgreementNotSent() {
        viewModel.viewModelScope.launch {
            // A new UiState replaces the whole state, so every field other than progress goes back
            // to its default value.
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateNext)
        }
    }

    override fun onVersionCheckFailed() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateSettings)
        }
    }

    override fun onPolicyUpdated() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateHome)
        }
    }

    /**
     * Agreement given: progress ends, but no effect is emitted, so no navigation happens here.
     */
    override fun onServiceAgreed() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
        }
    }

    override fun onAgreementSent() {
        viewModel.viewModelScope.launch { checkCvCatalogExpiry(extension) }
    }

    override fun onVersionCheckParseFailed() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
            viewModel.emitEffect(Effect.NavigateHelp)
        }
    }

    override fun onAgreementSendFailed() {
        // A failed send is handled like a successful one and still continues to the eligibility
        // check.
        viewModel.viewModelScope.launch { checkCvCatalogExpiry(extension) }
    }

    override fun onAgreementRefused() {
        viewModel.viewModelScope.launch {
            viewModel.uiState.value = UiState(progress = Progress.Done)
        }
    }

    /**
     * The extension parameter shadows the field of the same name; both callers pass that field.
     */
    private suspend fun checkCvCatalogExpiry(extension: IjCsPrinterExtension) {
        viewModel.checkCvFeatureEligibilityAsync(extension)
    }
}
