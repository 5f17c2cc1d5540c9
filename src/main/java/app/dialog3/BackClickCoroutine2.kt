/*
 * Appends a Back event to the UnregisterViewModel event list and publishes the new list, so
 * [Cancel] becomes [Cancel, Back].
 */
package app.dialog3

import kotlinx.coroutines.flow.update

/** back click */
class BackClickCoroutine2(
    private val viewModel: UnregisterViewModel
)
{
    fun invoke()
    {
        val stateFlow   = viewModel.state
        val tevents     = stateFlow.value.events + UnregisterViewModel.UiEvent.Back
        val tuiState    = UnregisterViewModel.UiEvents( tevents )
        stateFlow.update { tuiState }
    }
}
