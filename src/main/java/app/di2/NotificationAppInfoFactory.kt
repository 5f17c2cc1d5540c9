/*
 * Builds a MonitoringNotificationAppInfoRepositoryImpl over NamedPreferences opened under a fixed
 * preference name with the application context; each invoke call creates new instances, typed as
 * Any.
 */
package app.di2

import app.config.MonitoringNotificationAppInfoRepositoryImpl
import app.config.NamedPreferences
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication

class NotificationAppInfoFactory : () -> Any {
    override fun invoke(): Any {
        val context = MyApplication.getAppContext()
        val preferences = NamedPreferences(context, "monitoring_notification_app_info_preference")
        return MonitoringNotificationAppInfoRepositoryImpl(preferences)
    }
}
