/*
 * Continues after a device update finishes. A non-zero result, or a printer or scanner status of
 * 2, shows the no-connection alert. Otherwise it records the scan support type, saves preferences
 * and starts a second update limited to the scan capability, with the activity as listener. The
 * observer stays in activity.additionalUpdater while pending and is cleared whenever the start
 * ends in an alert. A start result of 3 on a device with WebDAV scan or WSD type "1" or "2" goes
 * straight to additionalUpdaterFinishNotify.
 */
package app.eula

import app.lantedor.ScanSupportFactory
import capability.DeviceCapability
import device.status.DeviceUpdateObserver
import jp.co.fenrovex.android.cnml.debug.log.CNMLACmnLog
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R

class DeviceUpdateFinishTask(
    private val resultCode: Int,
    private val device: CNMLDevice,
    private val activity: EulaActivity
) : Runnable {

    override fun run() {
        if (resultCode != 0) {
            CNMLACmnLog.outObjectInfo(3, this, "updateFinishNotify", "[通信エラー]デバイス更新失敗")
            activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
            return
        }

        // Runs before the status check, so the scan support type is saved even when the status
        // later triggers the alert.
        ScanSupportFactory.updateScanSupportType(device)
        CNMLDeviceManager.savePreference()

        if (device.getPrinterStatus() == 2 || device.getScannerStatus() == 2) {
            CNMLACmnLog.outObjectInfo(3, this, "updateFinishNotify", "[通信エラー]追加のエラー判定")
            activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
            return
        }

        // Queries the scan function of the device with an additional update
        CNMLACmnLog.outObjectMethod(3, activity, "executeAdditionalUpdateDevice")
        val functions = ArrayList<DeviceCapability>(1)
        functions.add(DeviceCapability.SCAN)
        val updater = DeviceUpdateObserver(device, functions)
        // The observer is stored and wired to the activity before startObserving is called, so the
        // activity holds it and is its listener from the start.
        activity.additionalUpdater = updater
        updater.listener = activity
        val result = updater.startObserving()
        if (result != 0) {
            // Example: result 3, no WebDAV, WSD type "0" shows the scan alert; the same result
            // with WSD type "2" is passed on.
            if (result == 3) {
                if (!device.isWebDAVScanSupport() && "1" != device.getWSDScanSupportType()
                    && "2" != device.getWSDScanSupportType()
                ) {
                    activity.showAlert(R.string.device_update_finish_task_scan, "SCAN_ALERT_TAG")
                    activity.additionalUpdater = null
                } else {
                    // Reports the pending update as finished with result code 0, passing 3 as the
                    // last argument.
                    activity.additionalUpdaterFinishNotify(device, 0, 3)
                }
            } else {
                CNMLACmnLog.outObjectInfo(3, activity, "executeAdditionalUpdateDevice", "[通信エラー]AdditionalUpdateに失敗.")
                activity.showAlert(R.string.device_status_no_connection, "NO_CONNECTION_ALERT_TAG")
                activity.additionalUpdater = null
            }
        }
    }
}
