/*
 * Checks a printer or an SSID against four fixed model names: a printer must be an IjPrinter whose
 * name matches exactly, while an SSID only has to contain one of the names.
 */
package app.printer.model

import printer.Printer
import printer.IjPrinter

object SupportedModelChecker {
    val supportedModelNames = setOf("TM-510M", "TM-5510M", "TM-610M", "TM-5610M")

    fun isSupportedModel(printer: Printer?): Boolean =
        printer is IjPrinter && supportedModelNames.contains(printer.modelName)

    fun matchesSupportedSsid(targetSsid: String): Boolean =
        supportedModelNames.any { targetSsid.contains(it) }
}
