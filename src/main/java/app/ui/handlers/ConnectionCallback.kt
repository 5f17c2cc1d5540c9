package app.ui.handlers

import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

/**
 * Runs once the connection check has passed. Kind 2 opens the greeting-card app from the home
 * screen handler.
 */
class ConnectionCallback(private val target: Any, private val kind: Int) :
    PrinterConnectActivity.ActionCallback {
    override fun dispatch() {
        when (kind) {
            2 -> (target as FunctionItemClickHandler).launchNengajo()
        }
    }
}
