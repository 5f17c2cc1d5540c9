package app.viewmodel2

import jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc.CreativeParkRepository

/**
 * Runs one contents download and reports its progress and outcome to the web view model as queued
 * events.
 */
class ContentsDownloadContinuation(
    private val viewModel: CreativeParkWebViewModel,
    private val contentsUrl: String,
    private val contentsPath: String,
) {

    private fun addEvent(event: CreativeParkWebViewModel.Event) {
        // The event list is built from the state read before the compare-and-set loop
        val events = viewModel._mutableState.value.events + event
        do {
            val oldState = viewModel._mutableState.value
            val newState = oldState.withEvents(events)
        } while (!viewModel._mutableState.compareAndSet(oldState, newState))
    }

    suspend fun run() {
        // ShowProgress is always queued first and DismissProgress last, so every outcome branch
        // ends with the progress indicator dismissed.
        addEvent(CreativeParkWebViewModel.Event.ShowProgress)
        viewModel.cpcRepository.loadDownloadUrl(contentsUrl, contentsPath)
        val outcome = viewModel.cpcRepository.fetchDownload()
        when (outcome) {
            is CreativeParkRepository.DownloadOutcome.ConnectionError ->
                addEvent(CreativeParkWebViewModel.Event.ConnectionError)
            is CreativeParkRepository.DownloadOutcome.Failure ->
                addEvent(CreativeParkWebViewModel.Event.Failure)
            is CreativeParkRepository.DownloadOutcome.Success -> {
                // Any file kind other than Doc goes to image printing.
                if (outcome.type is CreativeParkRepository.FileKind.Doc) {
                    addEvent(CreativeParkWebViewModel.Event.StartDocPrint(outcome.file))
                } else {
                    addEvent(CreativeParkWebViewModel.Event.StartImgPrint(outcome.file))
                }
            }
        }
        addEvent(CreativeParkWebViewModel.Event.DismissProgress)
    }
}
