/*
 * Shared chatbot settings: a list of devices that do not support MQTT connections.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import androidx.annotation.Keep

@Keep
data class Common(
    val mqtt_connection_unsupported_devices: List<String>
)
