package androidx.work.impl.utils

import app.printer.select3.SetupWizardPresenter
import kotlinx.coroutines.flow.update

/** Posted by the setup result handler for message 10: asks the user to join the printer's network [ssid]. */
class RequestWifiConnectionTask(val kind: Int, val target: Any?, val ssid: String) : Runnable {
    override fun run() {
        val presenter = target as SetupWizardPresenter
        presenter.stateFlow.update { it + SetupWizardPresenter.ViewEvent.ShowRequestWifiConnectionDialog(ssid) }
    }
}
