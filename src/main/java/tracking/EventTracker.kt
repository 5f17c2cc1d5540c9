package tracking

import app.printer.notify.PrinterSettings
import printer.Printer

/** Records an event of the printer in the usage history. */
object EventTracker {
    /** Adds count under key for the printer's model name and writes the history out. */
    @JvmStatic
    fun log(printer: Printer?, settings: PrinterSettings?, key: String, count: Int) {
        if (settings == null) return
        settings.addHistory(count, key, PrinterSettings.getModelDisplayName(printer))
        settings.initStorage()
    }
}
