/*
 * Serializable description of a client and its printers, sent as the request body when the
 * notification service registers or updates a client; every field is nullable.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.monitoring

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ClientInfoDto(

    val appKey: String?,

    val notifiMethod: String?,

    val uriChannel: String?,

    val country: String?,

    val language: String?,

    val appName: String?,

    val appVersion: String?,

    val platform: String?,

    val capability: List<String>?,

    val monitoringEnabled: Boolean?,

    val marketingPermitted: Boolean?,

    val printers: List<MonitoringNotificationPrinterDto>?,
)
