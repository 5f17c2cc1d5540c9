package androidx.work.impl

import android.content.Context
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Work handed to a listener, picked by kind. Kind 2: the CV agreement asked for on resume of
 * PrinterFunctionMenuActivity was declined, so its agreement flow ends. Kind 4: the printer on the
 * home tab was tapped: the tap is recorded (its balloon goes) and the printer's menu opens.
 */
class DialogFollowUpAction(private val target: Any, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            2 -> {
                (target as PrinterFunctionMenuActivity).printerFunctionViewModel.onCvServiceAgreementFinished()
            }
            4 -> {
                val fragment = target as SelectFragment
                fragment.requireContext().getSharedPreferences("printer_icon_tap", Context.MODE_PRIVATE).edit()
                    .putBoolean("key_printer_icon_tap", true).apply()
                fragment.openPrinterSettings(false)
            }
        }
    }
}
