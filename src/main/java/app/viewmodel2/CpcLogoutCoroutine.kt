/*
 * Works through a monitoring use case and a CPC printer repository that is built on demand from
 * the application context.
 */
package app.viewmodel2

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.RenneRiaTokenManager
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import app.monitoring.notification.TriggerType
import app.function.MonitoringNotificationCommunicationUseCase

/**
 * Coroutine body of AbpViewModel.sendMonitoringNotificationSettingOnLogoutCpcAndSetCpcLogout:
 * sends the notification, then marks the CPC session as logged out.
 */
internal class CpcLogoutCoroutine(
    private val monitor: MonitoringNotificationCommunicationUseCase,
) {
    suspend fun logoutCpc() {
        // If execute throws, the logged-in flag stays unchanged because the steps after it never
        // run.
        monitor.execute(TriggerType.CpcLogout)
        val tokenManager = RenneRiaTokenManager(context = MyApplication.getAppContext())
        CpcPrinterRepository(provider = tokenManager)
            .setLoggedIn(loggedIn = false)
    }
}
