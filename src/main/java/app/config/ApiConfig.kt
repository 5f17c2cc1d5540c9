/*
 * Holds process-wide network singletons. Each service is built on first use under a synchronized
 * lazy, and reading monitoringService also builds cpcNavigationService through
 * monitoringServiceSupplier. baseUrl is set once, when the object is first touched.
 */
package app.config

import app.printer.notify.ServerUrls
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring.MonitoringNotificationApiService

internal object ApiConfig {

    val monitoringService: MonitoringNotificationApiService by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED,
        monitoringServiceSupplier,
    )

    val cpcNavigationService by lazy(LazyThreadSafetyMode.SYNCHRONIZED, ConfigSupplier(0))

    /**
     * Exposed as the Lazy object itself rather than a delegated property, so Java and Kotlin
     * callers must read its value to build the client.
     */
    @JvmField
    val defaultService = lazy(LazyThreadSafetyMode.SYNCHRONIZED, NetworkClientSupplier())

    @JvmField
    val baseUrl: String

    init {
        // Evaluated only for its side effects; the value is not used.
        ServerUrls.packageName
        baseUrl = ServerUrls.serviceBase("https://notification.service.example")
    }
}
