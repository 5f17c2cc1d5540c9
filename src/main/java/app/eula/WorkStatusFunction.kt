package app.eula

import android.app.Activity
import androidx.sqlite.SQLiteConnection
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpecDao_Impl
import androidx.work.impl.utils.StatusRunnable
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

/**
 * Owner per kind: 0 needs an EulaActivity, 1 a String with an SQLiteConnection, and anything else
 * a List with a WorkDatabase.
 */
class WorkStatusFunction(val owner: Any, val kind: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val b = owner
        when (kind) {
            0 -> {
                val v = o as Void?
                val activity: Activity = b as EulaActivity
                activity.runOnUiThread(ActivityRunnable(activity, 0))
                return Unit
            }
            1 -> return WorkSpecDao_Impl.e(b as String, o as SQLiteConnection)
            else -> return StatusRunnable.d(b as List<*>, o as WorkDatabase)
        }
    }
}
