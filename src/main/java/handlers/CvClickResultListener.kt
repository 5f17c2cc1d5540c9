package handlers

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.dialog3.CvServiceAgreeDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

/**
 * Answer of the CV service agreement dialog shown under requestKey. Agreeing checks the policy and
 * consent, then saves the agreements and fetches the CV catalog; when onDeclined is given (the flow started on resume), the catalog
 * fetch ends the agreement flow, and declining runs onDeclined.
 */
class CvClickResultListener(
    private val activity: PrinterFunctionMenuActivity,
    private val requestKey: String,
    private val onDeclined: (() -> Unit)?
) : FragmentResultListener {
    override fun onFragmentResult(key: String, bundle: Bundle) {
        if (key != requestKey) return
        val result = bundle.getString("result") ?: return
        val printer = activity.mPrinter
        if (result == CvServiceAgreeDialog.ButtonResult.POSITIVE.name && printer is IjCsPrinterExtension) {
            activity.printerFunctionViewModel.sendWhenExecution(printer, onDeclined != null)
        } else {
            onDeclined?.invoke()
        }
    }
}
