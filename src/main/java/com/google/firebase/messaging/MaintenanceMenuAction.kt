package com.google.firebase.messaging

import app.webarchive.RemoteUiController
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * The maintenance item of PrinterFunctionMenuActivity, once the printer answered: opens the
 * maintenance page (remote UI part 1) of the printer.
 */
class MaintenanceMenuAction(private val target: Any) : PrinterConnectActivity.ActionCallback {
    override fun dispatch() {
        val activity = target as PrinterFunctionMenuActivity
        val printer = activity.mPrinter as? PrinterDevice ?: return
        val controller = RemoteUiController(activity.printerRepository)
        controller.activity = activity
        controller.printer = printer
        controller.postConnectionResult(printer.getRemoteUiUrlParts(1), true)
    }
}
