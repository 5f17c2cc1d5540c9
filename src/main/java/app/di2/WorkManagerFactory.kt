/*
 * Wraps the process-wide WorkManager for the application context in a PlanWorkScheduler, which is
 * returned typed as Any for a lazy holder.
 */
package app.di2

import androidx.work.WorkManager
import app.config.PlanWorkScheduler
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class WorkManagerFactory : () -> Any {
    override fun invoke(): Any {
        val workManager = WorkManager.getInstance(MyApplication.getAppContext())
        return PlanWorkScheduler(workManager)
    }
}
