/*
 * Holds serialNumber, pdr and deviceId strings as a kotlinx-serializable data record.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class MonitoringNotificationPrinterDto(
    val serialNumber: String,
    val pdr: String,
    val deviceId: String
)
