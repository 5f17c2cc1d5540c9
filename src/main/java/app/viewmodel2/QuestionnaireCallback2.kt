/*
 * Handles the questionnaire send result for the view model's printer. A nonzero result stores the
 * user's selection on the printer, while zero clears it. Both paths clear the reject flag and
 * reconnect the printer, then DismissEvent is appended and isSettingSending is cleared.
 */
package app.viewmodel2

import app.questionnaire.SendCallback
import kotlinx.coroutines.flow.update

class QuestionnaireCallback2(private val viewModel: QuestionnaireViewModel) : SendCallback {

    override fun onResult(result: Int) {
        // Any nonzero value, negative ones included, takes this branch.
        if (result != 0) {

            viewModel.mPrinter.questionnaireResult = viewModel.getUserAppDataSelect()
            viewModel.mPrinter.setQuestionnaireReject(false)
            viewModel.mPrinterManagerApplicationService.connect(viewModel.mPrinter)

        } else {

            viewModel.mPrinter.questionnaireResult = null
            viewModel.mPrinter.setQuestionnaireReject(false)
            viewModel.mPrinterManagerApplicationService.connect(viewModel.mPrinter)

        }

        // The list is built from the events read here, and the update then replaces events with it
        // while resetting isSettingSending.
        val events = viewModel._uiState.value.events + QuestionnaireViewModel.UiEvent.DismissEvent
        viewModel._uiState.update { state ->
            state.copy(
                events = events,
                isSettingSending = false
            )
        }
    }
}
