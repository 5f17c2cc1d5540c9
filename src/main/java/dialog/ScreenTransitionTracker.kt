package dialog

import app.printer.notify.PrinterSettings

/**
 * Writes the usage events a screen has counted when it is left. Each group (menu, CV, ink,
 * service, setting) is counted in the one usage log, so each flush writes that log.
 */
object ScreenTransitionTracker {
    fun flushMenuEvents() = flush()
    fun flushCvEvents() = flush()
    fun flushInkEvents() = flush()
    fun flushServiceEvents() = flush()
    fun flushSettingEvents() = flush()

    private fun flush() {
        PrinterSettings.getInstance().initStorage()
    }
}
