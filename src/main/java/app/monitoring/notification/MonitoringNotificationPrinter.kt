package app.monitoring.notification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 通知対象の機器の情報を格納する
 * @property serial 機器の serial
 * @property pdr 機器の pdr
 * @property deviceId 機器のデバイス ID
 */
@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.monitoring.MonitoringNotificationPrinter")
data class MonitoringNotificationPrinter(
    val serial: String,
    val pdr: String,
    val deviceId: String
)
