/*
 * Runs one of two actions chosen by kind, ignoring the argument's value. Kind 0 opens
 * SearchPrinterActivity from an EulaActivity for a result. Any other kind closes a
 * SelectFragment's searching-SSID dialog and queues DemandResearchRunnable on the UI thread. Both
 * branches return Unit.
 */
package app.eula

import android.content.Intent
import app.printer.select2.DemandResearchRunnable
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ActivityNavigationFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val b = owner
        when (kind) {
            0 -> {
                // Void has no instances, so only null passes this cast.
                val v = o as Void?
                val activity: PrinterConnectActivity = b as EulaActivity
                activity.startActivityForResult(Intent(activity, SearchPrinterActivity::class.java), 5)
                return Unit
            }
            else -> {
                val s = o as String?
                val fragment = b as SelectFragment
                fragment.dismissSearchingSsidDialog()
                fragment.mainActivity.runOnUiThread(DemandResearchRunnable(fragment, 0))
                return Unit
            }
        }
    }
}
