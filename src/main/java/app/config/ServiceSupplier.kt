/*
 * Creates the monitoring API client from ApiConfig.cpcNavigationService. That value must be a
 * Retrofit instance, or the cast throws ClassCastException.
 */
package app.config

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring.MonitoringNotificationApiService
import retrofit2.Retrofit

internal val monitoringServiceSupplier: () -> MonitoringNotificationApiService = {
    val servicesPlan = ApiConfig.cpcNavigationService
    (servicesPlan as Retrofit).create(MonitoringNotificationApiService::class.java)
}
