package jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot

import androidx.annotation.Keep

/**
 * 診断結果
 */
@Keep
enum class DiagnosisResult(val result: String) {
    /**
     * The string values, not the entry names, are what result holds.
     */
    Success("SUCCESS"),
    Failure("FAILURE"),
    Canceled("CANCELED"),
    Unknown("UNKNOWN");
}
