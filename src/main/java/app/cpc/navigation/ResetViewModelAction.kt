package app.cpc.navigation

import app.viewmodel2.CpcNavigationViewModel
import kotlinx.coroutines.flow.update

/**
 * Clears gettingAbp and switches the dialog in one atomic state update.
 */
class ResetViewModelAction(private val viewModel: CpcNavigationViewModel) : () -> Unit {

    override fun invoke() {
        // Leaves the Chrome OS alert and shows the cancel confirmation instead
        viewModel._uiState.update {
            it.copy(gettingAbp = false, dialogState = CpcNavigationViewModel.DialogState.CancelConfirmChromeOS)
        }
    }

}
