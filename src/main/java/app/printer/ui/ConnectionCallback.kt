/*
 * Reacts to ConnectionHelper events for the screen's current printer. A detected IP address is
 * written into the PrinterDeviceInfo and its device before the device info is refreshed, and a
 * confirmed address only refreshes. Tracking failures and status errors both show the
 * no-connection alert with the same message.
 */
package app.printer.ui

import reconnect.ConnectionHelper
import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * 接続コールバック処理
 */
class ConnectionCallback(
    private val screen: FunctionItemClickHandler
) : ConnectionHelper.ConnectionCallback {

    override fun onCurrentIpAddressDetected(ipAddress: String?) {
        val currentPrinter = screen.currentPrinter
        // Any other printer type, or no current printer, leaves the address unused and skips the
        // refresh.
        if (currentPrinter !is PrinterDeviceInfo) {
            return
        }
        currentPrinter.setIpAddress(ipAddress)
        val printer = screen.currentPrinter as PrinterDeviceInfo
        // The address ends up in three places: the info object, the device's ipAddress and the
        // device's address.
        printer.device.ipAddress = ipAddress
        printer.device.setAddress(ipAddress)
        // デバイス情報更新
        screen.updateDeviceInfo()
    }

    override fun onTrackingFailed() {
        screen.showAlert(screen.AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne)
    }

    override fun onStatusErrorDetected() {
        screen.showAlert(screen.AlertHelper(), "NO_CONNECTION_ALERT_TAG", R.string.ids_err_msg_pps_03_cne)
    }

    override fun onIpAddressConfirmed() {
        // デバイス情報更新
        screen.updateDeviceInfo()
    }
}
