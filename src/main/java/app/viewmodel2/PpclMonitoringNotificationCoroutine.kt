package app.viewmodel2

import app.monitoring.NotificationSettingTrigger
import app.notification.MonitoringNotificationSettingSender

internal class PpclMonitoringNotificationCoroutine(
    private val settingSender: MonitoringNotificationSettingSender
) {
    suspend fun run() {
        // Always sends the setting with the CpcLogin trigger.
        settingSender.sendSetting(NotificationSettingTrigger.CpcLogin)
    }
}
