/*
 * Reports an AppUpdate trigger to the monitoring notification use case, suspending until execute
 * returns.
 */
package app.viewmodel2

import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType

class MonitoringUpdateNotificationCoroutine(
    private val monitoringSettings: MonitoringNotificationCommunicationUseCase,
) {
    suspend fun run() {
        monitoringSettings.execute(TriggerType.AppUpdate)
    }

}
