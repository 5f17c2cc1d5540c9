/*
 * Appends a Cancel event to the CpcCancelConfirmDialogViewModel event list and publishes the
 * extended list as the new state, keeping earlier events.
 */
package app.dialog3

import kotlinx.coroutines.flow.update

/** cancel press */
class CancelClickCoroutine(
    private val viewModel: CpcCancelConfirmDialogViewModel
) {
    fun invoke()
    {
        val stateFlow = viewModel.state
        val cpcCancelConfirmDialogEvents = stateFlow.value.events + CpcCancelConfirmDialogViewModel.CancelConfirmEvent.Cancel
        stateFlow.update { CpcCancelConfirmDialogViewModel.UiEvents(cpcCancelConfirmDialogEvents  ) }
    }
}
