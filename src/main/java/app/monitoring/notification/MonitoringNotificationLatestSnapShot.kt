package app.monitoring.notification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 通知対象の機器に関する情報を格納する
 * @property uriChannel 通知先 URI の channel
 * @property printerList 通知対象の機器リスト
 * @property monitoringEnabled 機器監視を利用するなら true
 */
@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.monitoring.MonitoringNotificationLatestSnapShot")
data class MonitoringNotificationLatestSnapShot(
    val uriChannel: String?,
    val printerList: List<MonitoringNotificationPrinter>,
    val monitoringEnabled: Boolean
)
