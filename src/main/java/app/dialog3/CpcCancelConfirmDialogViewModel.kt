/*
 * Keeps a list of pending cancel-confirm events in a StateFlow that the UI reads through the
 * read-only stateFlow. In this class only onBackClick appends, always adding Back. Nothing here
 * removes events or queues Cancel.
 */
package app.dialog3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CpcCancelConfirmDialogViewModel : ViewModel() {
    internal val state = MutableStateFlow(UiEvents())
    val stateFlow: StateFlow<UiEvents> = state

    // Queues a Back event for the observer of stateFlow.
    fun onBackClick() {
        viewModelScope.launch {
            // Events accumulate: after two back clicks the list is [Back, Back].
            val events = state.value.events + CancelConfirmEvent.Back
            state.update {
                it.copy(events = events)
            }
        }
    }

    sealed interface CancelConfirmEvent {
        data object Cancel : CancelConfirmEvent
        data object Back : CancelConfirmEvent
    }

    data class UiEvents(
        val events: List<CancelConfirmEvent> = emptyList(),
    )
}
