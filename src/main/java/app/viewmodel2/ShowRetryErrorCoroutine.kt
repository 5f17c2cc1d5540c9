/*
 * Posts a single Retry event to the given PrinterMainViewModel.
 */
package app.viewmodel2

class ShowRetryErrorCoroutine(
    private val viewModel: PrinterMainViewModel
) {
    fun execute() {
        viewModel.postEvent(PrinterMainViewModel.UiEvent.Retry)
    }
}
