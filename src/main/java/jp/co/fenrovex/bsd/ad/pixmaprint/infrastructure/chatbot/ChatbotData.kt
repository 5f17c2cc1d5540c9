/*
 * Keep-annotated chatbot settings with a version, a shared section and per-region sections.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import androidx.annotation.Keep

@Keep
data class ChatbotData(
    val version: Double,
    val Common: Common,
    val JP: JP,
    val US: US
)
