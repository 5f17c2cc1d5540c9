package printer.flow

import app.viewmodel2.PrinterViewModel2
import io.reactivex.functions.Consumer

/**
 * Error path of the IP re-resolution: the printer was not found, so the view model goes back to
 * polling, which restarts VelvaNex once the printer answers.
 */
class LantedorResultEvent(private val viewModel: PrinterViewModel2) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        viewModel.startPolling()
    }
}
