/*
 * On CPC logout, sends the CpcLogout monitoring notification first and only then marks the
 * repository logged out; if execute throws, the flag stays unchanged.
 */
package app.viewmodel2

import app.function.MonitoringNotificationCommunicationUseCase
import app.monitoring.notification.TriggerType as MonitoringNotificationEvent

/// CPCログアウト時の監視通知設定送信とログアウト状態設定
suspend fun MenuViewModel.onLogoutCpc(
    monitoringNotificationCommunicationUseCase: MonitoringNotificationCommunicationUseCase
) {
    monitoringNotificationCommunicationUseCase.execute(
        triggerType = MonitoringNotificationEvent.CpcLogout
    )
    cpcRepository.setLoggedIn(false)
}
