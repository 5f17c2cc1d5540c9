package handlers

import androidx.lifecycle.Observer
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import printer.Printer

/**
 * Kind 0: the ink status area of PrinterFunctionMenuActivity loads the printer's status page once
 * PrinterFunctionViewModel hands the printer over; anything else hides the area.
 */
class InkStatusObserver(private val target: Any, private val kind: Int) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (kind) {
            0 -> {
                val activity = target as PrinterFunctionMenuActivity
                if (value is Printer) {
                    activity.mRemoteUiLoader.onConnectionResult(value)
                } else {
                    activity.binding.inkStatus.visibility = android.view.View.GONE
                }
            }
        }
    }
}
