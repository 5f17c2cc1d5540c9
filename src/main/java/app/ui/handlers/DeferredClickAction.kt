/*
 * No-argument action chosen by kind. Kind 0 stamps today's ISO date as the CPC navigation date on
 * a printer of the extension type and saves that printer. Any other kind runs the target as a
 * lambda.
 */
package app.ui.handlers

import app.viewmodel2.CpcNavigationViewModel
import java.time.LocalDate
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension

class DeferredClickAction(val target: Any, val kind: Int) : () -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            0 -> {
                val cpcNavigationViewModel = target as CpcNavigationViewModel
                val printer = cpcNavigationViewModel.printer
                // Other printer types are left untouched and are not saved.
                if (printer is IjCsPrinterExtension) {
                    printer.setCpcNavigationDate(LocalDate.now().toString())
                    cpcNavigationViewModel.printerManagerService.savePrinter(printer)
                }
            }
            else -> {
                val onClick = target as () -> Unit
                onClick.invoke()
            }
        }
    }
}
