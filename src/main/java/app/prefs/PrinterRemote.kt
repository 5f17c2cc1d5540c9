package app.prefs

import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterManager

/**
 * Gives the printer list repository the stored printers of one PrinterManager.
 */
class PrinterRemote(@JvmField val printerManager: PrinterManager)
