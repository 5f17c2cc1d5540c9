/*
 * Handles a tap on the document-print function item. Type 0 only offers the unsupported-function
 * dialog, with a PrintReleaseAction for the owner. Any other type records the visit and opens
 * DocumentSelectActivity.
 */
package app.printer.ui

import android.content.Intent
import android.view.View
import app.analytics.AnalyticsLogger
import app.dialog3.UnsupportedFunctionDialogFragment
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.DocumentSelectActivity

class DocumentPrintClickListener(
    private val owner: FunctionItemClickHandler,
    private val type: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (type == 0) {
            val fragmentManagerLocal2 = owner.activity.supportFragmentManager
            UnsupportedFunctionDialogFragment().showIfSupported(
                fragmentManagerLocal2,
                PrintReleaseAction(owner),
            )
        } else {
            val modelName = PrinterSettings.getModelDisplayName(owner.appServices.getSelectedPrinter())
            val history = PrinterSettings.getInstance()
            // Adds a history entry with the selected printer's model name. It then calls
            // initStorage on the same instance before logging the tap and opening the document
            // picker.
            history.addHistory(1, "ShowTopDocPrint", modelName)
            history.initStorage()
            AnalyticsLogger.logEventWithPrinter(
                "document_print_button_tap",
                owner.currentPrinter,
            )
            owner.activity.startActivity(
                Intent(owner.activity, DocumentSelectActivity::class.java),
            )
        }
    }
}
