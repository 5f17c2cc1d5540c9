/*
 * When the dialog button is pressed, records a TrimingRemoveCancel action and then reinitialises
 * PrinterSettings storage. It does so only when the fragment is in trimming mode and this listener
 * was built with trimCancelEnabled.
 */
package app.printer.select2

import android.content.DialogInterface
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment

class TrimCancelClickListener(
    val fragment: PrinterSelectFragment,
    val trimCancelEnabled: Boolean
): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (fragment.flgTrimming && trimCancelEnabled) {
            val printerSettings = PrinterSettings.getInstance()
            printerSettings.recordAction("TrimingRemoveCancel")

            printerSettings.initStorage()
        }
    }
}
