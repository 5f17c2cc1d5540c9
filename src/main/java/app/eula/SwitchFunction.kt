/*
 * Kind 0 returns whatever EulaActivity.handleEvent gives for the owner. Other kinds cancel the
 * fragment's search and return Unit.
 */
package app.eula

import app.analytics.AnalyticsLogger
import app.printer.select2.DialogActionRunnable
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Owner per kind: 0 needs an EulaActivity, and anything else a SelectFragment.
 */
class SwitchFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val v = o as Void?
                return EulaActivity.handleEvent(owner as EulaActivity)
            }
            else -> {
                val s = o as String?
                val b = owner as SelectFragment
                // Closes the waiting dialog and logs "search_cancel" from "top".
                // DialogActionRunnable is queued on the UI thread only after that.
                b.dismissSearchingWaitDialog()
                AnalyticsLogger.logSetupApConnect("search_cancel", "top")
                b.mainActivity.runOnUiThread(DialogActionRunnable(b, 0))
                return Unit
            }
        }
    }
}
