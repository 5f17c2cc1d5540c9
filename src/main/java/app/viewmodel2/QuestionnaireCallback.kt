/*
 * Handles the questionnaire result for the view model's printer. Both branches clear the stored
 * questionnaire result and reconnect the printer through the registrar. They differ only in the
 * reject flag. Afterwards, QuestionnaireAnsweredEvent is appended to the UI events and
 * isRejectSending is reset to false.
 */
package app.viewmodel2

import app.questionnaire.ResultCallback
import kotlinx.coroutines.flow.update

class QuestionnaireCallback(
    private val viewModel: QuestionnaireViewModel
) : ResultCallback {
    override fun onResult(i: Int) {
        // A result of 0 stores reject as false. Any other value, negative ones included, stores
        // reject as true.
        if (i == 0) {
            viewModel.mPrinter.questionnaireResult = null
            viewModel.mPrinter.setQuestionnaireReject(false)
            viewModel.mPrinterManagerApplicationService.connect(viewModel.mPrinter)
        } else {
            viewModel.mPrinter.questionnaireResult = null
            viewModel.mPrinter.setQuestionnaireReject(true)
            viewModel.mPrinterManagerApplicationService.connect(viewModel.mPrinter)
        }
        val events = viewModel._uiState.value.events + QuestionnaireViewModel.UiEvent.QuestionnaireAnsweredEvent
        viewModel._uiState.update { s ->
            s.copy(
                isRejectSending = false,
                events = events
            )
        }
    }
}
