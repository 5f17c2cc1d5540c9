/*
 * Serializable per-printer entry that buildRequest fills from each printer in the setting.
 */
package app.function

import kotlinx.serialization.Serializable

@Serializable
data class MonitoringNotificationPrinterCommand(
    val serialNumber: String,
    val pdr: String,
    val deviceId: String,
)
