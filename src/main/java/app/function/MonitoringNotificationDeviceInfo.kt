/*
 * Serializable country and language codes attached to every notification plan.
 */
package app.function

import kotlinx.serialization.Serializable

@Serializable
data class MonitoringNotificationDeviceInfo(//デバイス情報
    val country: String,//国コード
    val language: String,//言語コード
)
