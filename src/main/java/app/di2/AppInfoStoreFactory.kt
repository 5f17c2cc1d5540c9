/*
 * Builds a PlanStore over MonitoringNotificationPreferences made from the application context, and
 * returns it typed as Any for a lazy holder.
 */
package app.di2

import app.config.MonitoringNotificationPreferences
import app.config.PlanStore
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class AppInfoStoreFactory : () -> Any {
    override fun invoke(): Any {
        val context = MyApplication.getAppContext()
        val notificationPrefs = MonitoringNotificationPreferences(context)
        return PlanStore(notificationPrefs)
    }
}
