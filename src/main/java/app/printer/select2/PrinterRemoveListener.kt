package app.printer.select2

import android.content.DialogInterface
import app.prefs.CredentialStore
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import printer.Printer

/**
 * OK of the change-printer question on the printer list: the printer at position is selected. As
 * in TrimCancelClickListener, the trimming answer is recorded only while trimming is active on the
 * current printer.
 */
class PrinterRemoveListener(
    private val isCurrentPrinter: Boolean,
    private val fragment: PrinterSelectFragment,
    private val position: Int,
    private val printer: Printer?,
    private val store: CredentialStore?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (fragment.flgTrimming && isCurrentPrinter) {
            val printerSettings = PrinterSettings.getInstance()
            printerSettings.recordAction("TrimingRemoveOK")
            printerSettings.initStorage()
        }
        fragment.selectPrinter(position)
    }
}
