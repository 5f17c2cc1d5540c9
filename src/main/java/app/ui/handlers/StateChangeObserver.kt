/*
 * Observes LiveData in one of two ways chosen by mode. Mode 0 ignores the value and calls the
 * search presenter's onSelectPaper with -2. Any other mode reads the value as a Boolean and shows
 * or dismisses a connecting dialog.
 */
package app.ui.handlers

import androidx.lifecycle.Observer
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity

class StateChangeObserver(val target: Any, val mode: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                (target as SearchPrinterActivity).presenter.onSelectPaper(-2)
            }
            else -> {
                // A null or non-Boolean value throws here.
                val it = value as Boolean
                val handler = target as FunctionItemClickHandler
                if (it) {
                    handler.showConnectingDialog()
                } else {
                    handler.dismissConnectingDialog()
                }
            }
        }
    }
}
