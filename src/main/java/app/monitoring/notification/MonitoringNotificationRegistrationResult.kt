package app.monitoring.notification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 登録した結果を格納する
 * @property pdr 対象となる機器の pdr
 * @property clientId 対象となる機器の clientId
 * @property isSuccess 登録に成功したなら true
 */
@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.domain.monitoring.MonitoringNotificationRegistrationResult")
data class MonitoringNotificationRegistrationResult(
    val pdr: String,
    val clientId: String?,
    val isSuccess: Boolean
)
