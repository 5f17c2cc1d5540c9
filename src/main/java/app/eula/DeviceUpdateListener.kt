/*
 * Relays a device's update-finish notice to EulaActivity and hands the handling to the main
 * thread.
 */
package app.eula

import android.os.Handler
import android.os.Looper
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

/**
 * target must be an EulaActivity for updateFinishNotify.
 */
class DeviceUpdateListener(val target: Any) : CNMLDevice.UpdateReceiverInterface {
    override fun updateFinishNotify(device: CNMLDevice, resultCode: Int) {
        val activity = target as EulaActivity
        // Posting to the main looper runs DeviceUpdateFinishTask on the UI thread, whichever
        // thread sends the notice.
        Handler(Looper.getMainLooper()).post(DeviceUpdateFinishTask(resultCode, device, activity))
    }
}
