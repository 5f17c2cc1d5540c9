/*
 * Handles the end of a tracking search for one CNMLDevice. Unless the finish status is 2, it posts
 * an UpdatingDialogRunnable with 0 for the select fragment to the main thread, if that fragment
 * exists. It then shows the no-connection alert when the result list contains the tracked device,
 * and refreshes the device info otherwise. Per-device notifications are ignored.
 */
package app.printer.ui

import android.os.Handler
import android.os.Looper
import app.printer.select2.UpdatingDialogRunnable
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * デバイス検索受信
 */
class DeviceTrackingReceiver(
    private val screen: FunctionItemClickHandler,
    private val device: CNMLDevice
) : CNMLDeviceManager.TrackingReceiverInterface {

    override fun deviceTrackingNotify(manager: CNMLDeviceManager?, device: CNMLDevice) {
    }

    override fun deviceTrackingFinishNotify(manager: CNMLDeviceManager?, status: Int, list: List<CNMLDevice>?) {
        // Status 2 ends the callback with no dialog update, no alert and no refresh.
        if (status == 2) {
            return
        }

        val selectFragment = FunctionItemClickHandler.findSelectFragment(screen.activity)
        if (selectFragment != null) {
            val handler = Handler(Looper.getMainLooper())
            handler.post(UpdatingDialogRunnable(selectFragment, 0))
        }

        // 検索結果に機器が含まれる場合は接続エラーを表示する
        if (list != null && list.contains(this@DeviceTrackingReceiver.device)) {
            screen.showAlert(screen.AlertHelper(), "NO_CONNECTION_ALERT_TAG",
                    R.string.ids_err_msg_pps_03_cne)
        } else {
            screen.updateDeviceInfo()
        }
    }
}
