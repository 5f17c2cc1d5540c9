/*
 * JP section settings: a hidden flag, three URLs and one string list.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.chatbot

import androidx.annotation.Keep

@Keep
data class JP(
    val HiddenFlag: Boolean,
    val SfpUrl: String,
    val MfpUrl: String,
    val BijUrl: String,
    val BijList: List<String>
)
