/*
 * Calls the monitoring-notification use case with the CpcLogin trigger type and nothing more.
 */
package app.viewmodel2

import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType

internal class PpclMonitoringNotificationCoroutine(
    private val settingSender: MonitoringNotificationCommunicationUseCase
) {
    suspend fun run() {
        settingSender.execute(TriggerType.CpcLogin)
    }
}
