/*
 * Reacts to a LiveData event whose value is ignored. Depending on kind, it either asks the search
 * printer presenter to select paper with -3 or shows a fixed message dialog.
 */
package app.ui.handlers

import androidx.lifecycle.Observer
import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity

class ObserverHandler(val target: Any, val kind: Int) : Observer<Void?> {
    override fun onChanged(x: Void?) {
        when (kind) {
            0 -> (target as SearchPrinterActivity).presenter.onSelectPaper(-3)
            else -> {
                val handler = target as FunctionItemClickHandler
                handler.showMessageDialog(R.string.applite0401e071)
            }
        }
    }
}
