/*
 * Appends a Cancel UI event to the end of the events list held in the view model's state flow and
 * leaves every other state field unchanged.
 */
package app.dialog3

import kotlinx.coroutines.flow.update

class CancelClickCoroutine2(private val viewModel: UnregisterViewModel) {

    operator fun invoke() {
        val _uiState = viewModel.state

        val events = _uiState.value.events + UnregisterViewModel.UiEvent.Cancel

        _uiState.update { currentState ->
            currentState.copy(
                events = events
            )
        }
    }
}
