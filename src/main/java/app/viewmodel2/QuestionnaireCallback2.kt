package app.viewmodel2

import app.questionnaire.SendCallback
import kotlinx.coroutines.flow.update

class QuestionnaireCallback2(private val viewModel: QuestionnaireViewModel) : SendCallback {

    /**
     * A nonzero result stores the built answer data, and zero clears it. Both paths reset the
     * reject flag and persist the printer.
     */
    override fun onResult(result: Int) {
        if (result != 0) {

            viewModel.printer.questionnaireResult = viewModel.buildAnswerData()
            viewModel.printer.setQuestionnaireReject(false)
            viewModel.printerManagerService.updatePrinter(viewModel.printer)

        } else {

            viewModel.printer.questionnaireResult = null
            viewModel.printer.setQuestionnaireReject(false)
            viewModel.printerManagerService.updatePrinter(viewModel.printer)

        }

        // Dismiss is queued and the sending flag is cleared for either result.
        val events = viewModel.uiStateFlow.value.events + QuestionnaireViewModel.UiEvent.DismissEvent
        viewModel.uiStateFlow.update { state ->
            state.copy(
                events = events,
                isSettingSending = false
            )
        }
    }
}
