package app.function

import app.monitoring.notification.MonitoringNotificationSettingInfo
import kotlinx.serialization.Serializable

/**
 * 通知登録計画
 */
@Serializable
data class MonitoringNotificationPlan(
    val settingInfo: MonitoringNotificationSettingInfo,
    val appInfo: MonitoringNotificationAppInfo,
    val deviceInfo: MonitoringNotificationDeviceInfo,
)
