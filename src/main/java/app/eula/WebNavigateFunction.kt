package app.eula

import androidx.fragment.app.Fragment
import app.dialog3.MessageDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Owner per kind: 0 needs an EulaActivity, and anything else a SelectFragment.
 */
class WebNavigateFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val b = owner
        when (kind) {
            0 -> {
                val b1 = o as Boolean?
                val activity = b as EulaActivity
                // On the UI thread; a null Boolean counts as false.
                activity.runOnUiThread(EnhancedScanSetupRunnable(b1 == true, activity))
                return Unit
            }
            else -> {
                val s = o as String?
                val fragment: Fragment = b as SelectFragment
                MessageDialogFragment().show(fragment.childFragmentManager, "dialog_web_gs_navigate")
                return Unit
            }
        }
    }
}
