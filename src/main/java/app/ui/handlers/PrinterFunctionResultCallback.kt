/*
 * Decides what follows a returned activity result on the printer function menu. The CV catalog is
 * requested only when the result is RESULT_OK, the service agreement is AGREE and the selected
 * printer is an IjCsPrinterExtension; showCvAgreement is passed along. In every other combination,
 * onCvServiceAgreementFinished is called when showCvAgreement is true; otherwise nothing happens.
 */
package app.ui.handlers

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.agreement.AgreementManager
import app.agreement.AgreementState
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/** プリンタ機能画面の ActivityResult コールバック  */
class PrinterFunctionResultCallback(private val activity: PrinterFunctionMenuActivity) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK
            && AgreementManager.serviceAgreement == AgreementState.AGREE
        ) {
            val printer = activity.printerRepository.getSelectedPrinter()
            // A null selection also fails this check and falls through to the showCvAgreement
            // branch.
            if (printer is IjCsPrinterExtension) {
                activity.printerFunctionViewModel
                    .sendAbpGetCvCatalog(
                        printer,
                        activity.showCvAgreement
                    )
            } else if (activity.showCvAgreement) {
                activity.printerFunctionViewModel.onCvServiceAgreementFinished()
            }
        } else if (activity.showCvAgreement) {
            activity.printerFunctionViewModel.onCvServiceAgreementFinished()
        }
    }
}
