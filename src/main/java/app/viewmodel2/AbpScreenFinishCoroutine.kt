/*
 * Sends the ABPScreenFinish monitoring notification through the injected use case, suspending
 * until execute returns.
 */
package app.viewmodel2

import app.monitoring.notification.TriggerType
import app.function.MonitoringNotificationCommunicationUseCase

/**
 * Coroutine body of AbpViewModel.sendMonitoringNotificationSettingOnAbpScreen.
 */
internal class AbpScreenFinishCoroutine(
    private val monitor: MonitoringNotificationCommunicationUseCase,
) {
    /**
     * Any exception from execute propagates to the caller.
     */
    suspend fun sendNotification() {
        monitor.execute(TriggerType.ABPScreenFinish)
    }
}
