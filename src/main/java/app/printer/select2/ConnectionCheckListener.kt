/*
 * Reacts to printer status changes. When the code is 2 and the reported SSID matches the
 * fragment's last SSID, it cancels the pending snackbar task and polling, then posts
 * SelectUiRunnable action 0 to finish the connection.
 */
package app.printer.select2

import android.os.Handler
import app.net.NetworkUtils
import app.tasks3.PrinterStatusMonitor
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ConnectionCheckListener(private val fragment: SelectFragment, private val handler: Handler, private val snackbarTask: SnackbarRunnable) : PrinterStatusMonitor.PrinterStatusListener {
    override fun onStatusChanged(code: Int, ssid: String) {
        val fragment1 = fragment
        val handler1 = handler
        val task = snackbarTask

        if (code == 2 && NetworkUtils.ssidMatches(fragment1.lastSsid, ssid)) {
            handler1.removeCallbacks(task)
            fragment1.pollingTask?.cancel()
            handler1.post(SelectUiRunnable(fragment1, 0))
        }
    }
}
