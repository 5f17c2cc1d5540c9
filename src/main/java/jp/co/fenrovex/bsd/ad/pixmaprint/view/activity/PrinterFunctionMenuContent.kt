/*
 * Serves as a composable content function: each call either skips its whole group or shows the
 * printer function menu through the activity, passing it the activity's view model and the current
 * composer.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * プリンター機能メニューを表示するComposeコンテンツ
 */
class PrinterFunctionMenuContent(private val activity: PrinterFunctionMenuActivity) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, intValue: Int) {
        // Skips only when the low flag bits of intValue equal 2 and the composer reports that
        // skipping is allowed; otherwise the menu is shown again.
        if ((intValue and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    735865880, intValue, -1,
                    "jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity.setUpViews.<anonymous>.<anonymous> (PrinterFunctionMenuActivity.kt:857)"
                )
            }
            activity.showPrinterFunctionMenu(activity.printerFunctionViewModel, composer, 72)
            // The trace end is checked separately so each started trace event gets a matching end.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
