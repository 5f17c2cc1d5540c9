/*
 * Acts on the end of a device tracking run: unless the result is 2, it either shows the
 * no-connection alert or hands the held printer to EulaActivity.proceedWithDevice, depending on
 * whether the returned list contains the held device.
 */
package app.eula

import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import app.printer.discovery2.PrinterDeviceInfo

class DeviceTrackingReceiver(
    private val activity: EulaActivity,
    private val deviceHolder: PrinterDeviceInfo
) : CNMLDeviceManager.TrackingReceiverInterface {

    override fun deviceTrackingFinishNotify(manager: CNMLDeviceManager?, result: Int, list: List<CNMLDevice>?) {
        // A result of 2 ends the callback with no alert and no further step.
        if (result == 2) return

        val device = deviceHolder.device
        // A null list takes the else branch, so the device is passed on.
        if (list != null && list.contains(device)) {
            CNMLACmnLog.outObjectInfo(3, this, "deviceTrackingFinishNotify", "[通信エラー]IP追従失敗.")
            activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
        } else {
            EulaActivity.proceedWithDevice(activity, deviceHolder)
        }
    }

    /**
     * Per-device notifications are ignored; only the finish callback decides what happens.
     */
    override fun deviceTrackingNotify(manager: CNMLDeviceManager?, device: CNMLDevice) {}
}
