package androidx.work.impl

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Work handed to a listener, picked by kind. Kind 2: the CV agreement asked for on resume of
 * PrinterFunctionMenuActivity was declined, so its agreement flow ends.
 */
class h_2(private val target: Any, private val kind: Int) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            2 -> {
                (target as PrinterFunctionMenuActivity).printerFunctionViewModel.onCvServiceAgreementFinished()
            }
        }
    }
}
