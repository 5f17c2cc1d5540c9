/*
 * US section settings, which hold only a hidden flag.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import androidx.annotation.Keep

@Keep
data class US(
    val HiddenFlag: Boolean
)
