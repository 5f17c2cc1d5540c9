package app.function

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *
 * モニタリング通知アプリ登録制御パラメーター
 *
 * @property appKey 利用するアプリ情報判別キー nullable
 * @property notifiMethod 通知の方式 nullable
 * @property appName 通知用のアプリ名 nullable
 * @property appVersion 通知用のアプリバージョン nullable
 * @property platform 通知用のプラットフォーム nullable
 * @property capability Capabilityの配列 nullable
 */
@Serializable
@SerialName("jp.co.fenrovex.bsd.ad.pixmaprint.application.monitoring.MonitoringNotificationAppInfo")
data class MonitoringNotificationAppInfo (
    val appKey: String? = null,
    val notifiMethod: String? = null,
    val appName: String? = null,
    val appVersion: String? = null,
    val platform: String? = null,
    val capability: List<String>? = null
)
