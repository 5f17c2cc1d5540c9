/*
 * Extension that sends the HomeScreenShowed monitoring trigger and suspends until execute returns.
 */
package app.viewmodel2

import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType as MonitoringNotificationEvent

suspend fun MonitoringNotificationCommunicationUseCase.notifyHomeScreenShowed() {
    this.execute(triggerType = MonitoringNotificationEvent.HomeScreenShowed)
}
