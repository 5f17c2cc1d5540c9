/*
 * Serializable settings value: pdr and communication type are required, and the other fields
 * default to null, so encoded input may omit them. The fixed SerialName, not the Kotlin package,
 * names the class in polymorphic encoding.
 */
package app.monitoring.notification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.monitoring.MonitoringNotificationSettingInfo")
data class MonitoringNotificationSettingInfo(
        val pdr: String,
        val monitoringNotificationCommunicationType: MonitoringNotificationCommunicationType,
        val clientId: String? = null,
        val uriChannel: String? = null,
        val marketingAgreement: Boolean? = null,
        val monitoringEnabled: Boolean? = null,
        val printerList: List<MonitoringNotificationPrinter>? = null)
