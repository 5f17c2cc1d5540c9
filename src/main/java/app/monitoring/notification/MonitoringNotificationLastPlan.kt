package app.monitoring.notification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 対象の機器と最新のプランを保持するオブジェクト
 * @property pdr 対象となる機器の pdr
 * @property planHash 最新プランのハッシュ
 */
@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.monitoring.MonitoringNotificationLastPlan")
data class MonitoringNotificationLastPlan(
    val pdr: String,
    val planHash: String,
)
