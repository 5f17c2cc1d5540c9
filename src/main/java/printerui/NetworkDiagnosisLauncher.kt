package printerui

import android.app.Activity
import android.content.Intent
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStatePhoneActivity
import printer.registration.PrinterRegistrar

/**
 * Opens the network diagnosis for the selected printer, for requestCode. keepExtras starts it with
 * a copy of the calling screen's intent.
 */
class NetworkDiagnosisLauncher(private val registrar: PrinterRegistrar) {
    fun launch(activity: Activity, requestCode: Int, keepExtras: Boolean) {
        // Without a selected printer there is nothing to diagnose.
        if (registrar.getSelectedPrinter() == null) return
        val intent = if (keepExtras) PrintIntentHelper.copyIntent(activity.intent) else Intent()
        intent.setClass(activity, RestoreNetworkStatePhoneActivity::class.java)
        activity.startActivityForResult(intent, requestCode)
    }
}
