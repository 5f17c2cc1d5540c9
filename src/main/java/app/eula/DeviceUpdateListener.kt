package app.eula

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

/**
 * target must be a Function1 for invoke, or an EulaActivity for updateFinishNotify.
 */
class DeviceUpdateListener(val target: Any) : CNMLDevice.UpdateReceiverInterface, DoubleFunction {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(double: Double): Double = Rgb.d(target as Function1<Double, Double>, double)

    override fun updateFinishNotify(device: CNMLDevice, resultCode: Int) {
        val activity = target as EulaActivity
        // Posting to the main looper runs the finish task on the UI thread, whichever thread
        // reports the update.
        Handler(Looper.getMainLooper()).post(DeviceUpdateFinishTask(resultCode, device, activity))
    }
}
