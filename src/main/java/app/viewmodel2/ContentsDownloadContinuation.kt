/*
 * Runs one content download for a CpcViewModel and reports progress and outcome by appending
 * events to the view model's shared state. run queues ShowProgress, gives the URL and path to the
 * repository, fetches the download, maps each of the three outcomes to one event, then queues
 * DismissProgress. Every event goes through addEvent.
 */
package app.viewmodel2

import jp.co.fenrovex.bsd.ad.pixmaprint.application.cpc.CreativeParkRepository

class ContentsDownloadContinuation(
    private val viewModel: CpcViewModel,
    private val contentsUrl: String,
    private val contentsPath: String,
) {

    /**
     * New events are appended, not substituted, so earlier unconsumed events keep their order. If
     * another writer changed the state in between, compareAndSet fails and the loop rereads before
     * trying again.
     */
    private fun addEvent(event: CpcViewModel.Event) {
        // The event list is built from the state read on each pass of the compare-and-set loop
        do {
            val oldState = viewModel.mutableState.value
            val newState = oldState.copy(events = oldState.events + event)
        } while (!viewModel.mutableState.compareAndSet(oldState, newState))
    }

    suspend fun run() {
        addEvent(CpcViewModel.Event.ShowProgress)
        // fetchDownload takes no arguments, so the URL and path passed here are the only input
        // this run gives it.
        viewModel.cpcRepository.loadDownloadUrl(contentsUrl, contentsPath)
        val outcome = viewModel.cpcRepository.fetchDownload()
        when (outcome) {
            is CreativeParkRepository.DownloadOutcome.ConnectionError ->
                addEvent(CpcViewModel.Event.ConnectionError)
            is CreativeParkRepository.DownloadOutcome.Failure ->
                addEvent(CpcViewModel.Event.Failure)
            is CreativeParkRepository.DownloadOutcome.Success -> {
                // Only the Doc kind starts document printing; every other file kind goes to image
                // printing.
                if (outcome.type is CreativeParkRepository.FileKind.Doc) {
                    addEvent(CpcViewModel.Event.StartDocPrint(outcome.file))
                } else {
                    addEvent(CpcViewModel.Event.StartImgPrint(outcome.file))
                }
            }
        }
        // This is queued after whichever outcome event was added, so the progress shown at the
        // start is dismissed on success and failure alike.
        addEvent(CpcViewModel.Event.DismissProgress)
    }
}
