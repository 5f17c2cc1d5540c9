/*
 * Checks Wi-Fi for a ConnectTask's presenter and shows one view: the scan is hidden without usable
 * Wi-Fi, a weak signal shows the notice, and otherwise pair info or the update view is shown.
 */
package app.printer3

import android.content.Context
import android.net.wifi.WifiManager
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class WifiCheckRunnable(val outer: PrinterUpdater.ConnectTask) : Runnable {
    override fun run() {
        val task = outer
        val presenter = task.listener!!
        val view = presenter.view ?: return

        presenter.state = 1
        val appContext = MyApplication.getAppContext()
        val level = RestoreGuideUtils.getWifiSignalLevel(appContext)
        var hasValidWifi = false
        val wifiManager = MyApplication.getAppContext()
            .getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifiManager != null && wifiManager.isWifiEnabled) {
            val connectionInfo = wifiManager.connectionInfo
            // Android reports "<unknown ssid>" when no SSID is available, and this code treats
            // that as no usable connection.
            if (connectionInfo != null && !connectionInfo.ssid.equals("<unknown ssid>")) {
                hasValidWifi = true
            }
        }
        if (!hasValidWifi) {
            view.hideScan()
            return
        }
        // The signal is checked only after connectivity, so a missing connection hides the scan
        // even when the level is low; level 4 shows the notice, while level 5 proceeds.
        if (5 > level) {
            view.showNotice()
            return
        }
        if (presenter.modelName != null) {
            view.showPairInfo(presenter.lastDeviceId, presenter.modelName)
        } else {
            view.showUpdate()
        }
    }
}
