/*
 * Handles the outcomes of tracking a printer's IP address. A non-empty new address is written into
 * the holder and its device before EulaActivity.proceedWithDevice runs. A confirmed address
 * proceeds unchanged. An empty or null address, a status error or a tracking failure each show the
 * no-connection alert.
 */
package app.eula

import app.printer.discovery2.PrinterDeviceInfo
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import reconnect.ConnectionHelper

class IpTrackingCallback(
    private val activity: EulaActivity,
    private val deviceHolder: PrinterDeviceInfo
) : ConnectionHelper.ConnectionCallback {

    override fun onCurrentIpAddressDetected(ipAddress: String?) {
        if (!ipAddress.isNullOrEmpty()) {
            // Holder IP, device IP and device address are all set, so every copy of the address
            // agrees before the holder is passed on.
            deviceHolder.setIpAddress(ipAddress)
            deviceHolder.device.setIpAddress(ipAddress)
            deviceHolder.device.setAddress(ipAddress)
            EulaActivity.proceedWithDevice(activity, deviceHolder)
        } else {
            CNMLACmnLog.outObjectInfo(3, this, "onCurrentIpAddressDetected", "[通信エラー]IP追従後のアドレスがnull or 空文字.")
            activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
        }
    }

    override fun onStatusErrorDetected() {
        CNMLACmnLog.outObjectInfo(3, this, "onStatusErrorDetected", "[通信エラー]IP追従失敗.")
        activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
    }

    /**
     * The address is unchanged, so the holder is passed on as it is.
     */
    override fun onIpAddressConfirmed() {
        EulaActivity.proceedWithDevice(activity, deviceHolder)
    }

    override fun onTrackingFailed() {
        CNMLACmnLog.outObjectInfo(3, this, "onStatusErrorDetected", "[通信エラー]IP追従失敗.")
        activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
    }
}
