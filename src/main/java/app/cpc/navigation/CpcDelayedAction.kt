/*
 * Runnable that carries out one of three deferred UI steps on a target, chosen by kind.
 * CpcNavigationEffect posts it with kind 0 one second after it opens the browser.
 */
package app.cpc.navigation

import app.printer.notify.ServerUrls
import app.printer.select3.SetupWizardPresenter
import app.qrcode.DialogFragment2
import app.viewmodel2.CpcNavigationViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.R

internal class CpcDelayedAction(
    private val target: Any,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Kind 0 needs a CpcNavigationViewModel, kind 1 a SetupWizardPresenter, and any other
        // value a DialogFragment2. A target of the wrong type fails the cast with
        // ClassCastException.
        when (kind) {
            0 -> {
                val vm = target as CpcNavigationViewModel
                vm.onNavigated(true)
            }
            1 -> {
                val presenter = target as SetupWizardPresenter
                // The three view calls run in this order, and each one throws if the presenter's
                // view is null.
                presenter.view!!.showSetupStep()
                presenter.view!!.showSetupMessage(String.format(ServerUrls.URL_V615M_SETUP_MANUAL, ServerUrls.getOsVersion()))
                presenter.view!!.showSetupOption(4, 0, presenter.targetSsid, presenter.isAutoSetup)
            }
            else -> {
                val dialog = target as DialogFragment2
                dialog.showDialog(R.string.n_settings_fetching, R.string.qr_reading, "QR_READ_RESULT_INFO_GETTING_TAG", true)
            }
        }
    }
}
