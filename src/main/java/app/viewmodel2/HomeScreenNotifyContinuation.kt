package app.viewmodel2

import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.MonitoringNotificationEvent

suspend fun MonitoringNotificationCommunicationUseCase.notifyHomeScreenShowed() {
    // Suspends until execute returns.
    this.execute(event = MonitoringNotificationEvent.HomeScreenShowed)
}
