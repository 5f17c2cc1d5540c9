package app.printer.select2

import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.PrinterSelectFragment
import timeouts.TimeSource

/**
 * Yes of the trimming-unsupported dialog: the trimming is given up, and the printer at position
 * is selected.
 */
class ClearTrimmingAction(
    private val fragment: PrinterSelectFragment,
    private val position: Int
) : TimeSource(3) {

    override fun unsupported() {
        val settings = PrinterSettings.getInstance()
        settings.recordAction("TrimingRemoveOK")
        settings.initStorage()
        fragment.flgTrimming = false
        fragment.selectPrinter(position)
    }
}
