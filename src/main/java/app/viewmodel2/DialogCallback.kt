/*
 * Maps each PrintCallback result onto EulaScreenViewModel's state flow. Each result appends one
 * event and clears isSending in a single atomic update.
 */
package app.viewmodel2

import app.webarchive.PrintCallback
import kotlinx.coroutines.flow.update

class DialogCallback(val viewModel: EulaScreenViewModel) : PrintCallback {
    /**
     * Success appends OpenLinkEvent.
     */
    override fun onSuccess() {
        viewModel.uiStateFlow.update { uiState ->
            uiState.copy(
                events = uiState.events + EulaScreenViewModel.EulaEvent.OpenLinkEvent,
                isSending = false,
            )
        }
    }

    /**
     * Cancel and failure both append FinishEvent, so the event alone does not show which of the
     * two happened.
     */
    override fun onCancel() {
        viewModel.uiStateFlow.update { uiState ->
            uiState.copy(
                events = uiState.events + EulaScreenViewModel.EulaEvent.FinishEvent,
                isSending = false,
            )
        }
    }

    override fun onFailure() {
        viewModel.uiStateFlow.update { uiState ->
            uiState.copy(
                events = uiState.events + EulaScreenViewModel.EulaEvent.FinishEvent,
                isSending = false,
            )
        }
    }

    /**
     * A refusal appends ShowDialogEvent instead of a finish event.
     */
    override fun onRefused() {
        viewModel.uiStateFlow.update { uiState ->
            uiState.copy(
                events = uiState.events + EulaScreenViewModel.EulaEvent.ShowDialogEvent,
                isSending = false,
            )
        }
    }
}
