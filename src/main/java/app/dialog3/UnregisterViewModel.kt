/*
 * Holds a list of UI events (Cancel, Back) in a state flow; state is the mutable flow itself, so
 * callers extend and replace it directly.
 */
package app.dialog3

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Dialog view model for [UnregisterConfirmDialog]
 *
 * */
class UnregisterViewModel : ViewModel()
{
    data class UiEvents(
        val events: List<UiEvent> = emptyList()
    )

    sealed interface UiEvent
    {
        data object Cancel : UiEvent
        data object Back    : UiEvent
    }
    private val uiState = MutableStateFlow( UiEvents() )
    val state = uiState

}
