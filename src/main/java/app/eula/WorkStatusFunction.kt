/*
 * Only kind 0 acts, queueing ActionRunnable(activity, 0) on the activity's UI thread. Every other
 * kind skips the owner cast, so any owner is accepted there, and returns Unit.
 */
package app.eula

import android.app.Activity
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

/**
 * Owner for kind 0: an EulaActivity.
 */
class WorkStatusFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val b = owner
        when (kind) {
            0 -> {
                val v = o as Void?
                val activity: Activity = b as EulaActivity
                activity.runOnUiThread(ActionRunnable(activity, 0))
                return Unit
            }
        }
        return Unit
    }
}
