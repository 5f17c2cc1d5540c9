/*
 * On a tap with a current printer, logs "printer_ikkyu_tap" with the model name and type
 * "MainMenu", then opens that printer's screen. With no current printer the tap does nothing.
 */
package app.printer.ui

import android.os.Bundle
import android.view.View
import app.analytics.AnalyticsLogger

/**
 * メインメニュー項目クリックリスナー
 */
class MainMenuClickListener(
    private val screen: FunctionItemClickHandler
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val info = screen.currentPrinter ?: return

        val bundle = Bundle()
        bundle.putString("printer_name", info.modelName)
        bundle.putString("type", "MainMenu")
        AnalyticsLogger.logEvent("printer_ikkyu_tap", bundle)

        screen.openPrinterScreen(info)
    }
}
