package app.printer.select3

import app.net.NetworkUtils
import app.tasks3.PrinterStatusMonitor

/**
 * Polls for the return to the network [ssid] after the setup asked the user to switch; once the
 * phone is on it, polling stops and the waiting setup command goes on.
 */
class ReturnToApTask(val ssid: String?, val presenter: SetupWizardPresenter) : PrinterStatusMonitor.PrinterStatusListener {
    override fun onStatusChanged(status: Int, ssid: String?) {
        if (status == 2 && NetworkUtils.ssidMatches(this.ssid, ssid)) {
            presenter.timeoutQueue.cancel()
            presenter.connectionManager.retry()
        }
    }
}
