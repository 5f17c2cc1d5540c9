package app.eula

import app.agreement.AgreementManager
import app.agreement.AgreementState
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.graphics.colorspace.Rgb
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import io.reactivex.functions.Action

class ActivityResultHandler(val target: Any) : ActivityResultCallback<ActivityResult>, DoubleFunction, Action {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(double: Double): Double = Rgb.g(target as Function1<Double, Double>, double)

    /**
     * Sets up the printer only when four things hold: the result is OK, the service agreement is
     * AGREE, the extra is 0, and the printer is an IjCsPrinterExtension. Otherwise it moves to the
     * next screen.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activity = target as EulaActivity
        if (result.resultCode == AppCompatActivity.RESULT_OK && AgreementManager.serviceAgreement === AgreementState.AGREE) {
            val data = result.data
            // A missing extra reads as -1, so it falls through just like null data.
            if (data != null && data.getIntExtra("abp_activity_result", -1)
                == 0
            ) {
                val printer = activity.printerRepository.getPrinter()
                if (printer is IjCsPrinterExtension) {
                    activity.getEulaViewModel().setupPrinter(
                        printer as IjCsPrinterExtension,
                        MyApplication.getAppContext()
                    )
                    // Returning here skips moveToNextScreen on the setup path.
                    return
                }
            }
        }

        activity.moveToNextScreen(activity.mNextScreenType)
    }

    override fun run() {
        DisplayCallbacksImpl.i(target as DisplayCallbacksImpl)
    }
}
