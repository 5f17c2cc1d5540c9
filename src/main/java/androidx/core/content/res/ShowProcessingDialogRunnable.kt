package androidx.core.content.res

import app.printer.select3.SetupWizardPresenter
import kotlinx.coroutines.flow.update

/** Posted by the setup wizard once the setup starts: shows the processing dialog of [phase]. */
class ShowProcessingDialogRunnable(val target: Any, val phase: Int, val kind: Int) : Runnable {
    override fun run() {
        val presenter = target as SetupWizardPresenter
        presenter.stateFlow.update { it + SetupWizardPresenter.ViewEvent.ShowProcessingDialog(phase = phase) }
    }
}
