package handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity

/**
 * Work a screen hands on once its dialog is closed. Kind 1 expects a SearchPrinterActivity and
 * searches for printers again.
 */
class DeferredAction(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (target as SearchPrinterActivity).presenter.onNetworkDialogResult(1)
        }
    }
}
