/*
 * Picks one support code from a printer's error-code and severity pairs, trying the reported
 * current code first.
 */
package app.chatbot.launch

data class ErrorCodeArgs(
    val currentSupportCode: String?,
    val statusDetailInfoList: ArrayList<StatusDetailInfo>?,
) {
    /**
     * A severity-5 code counts only if it is in this list; severities 1 and 2 need no list match.
     */
    val knownSupportCodes = listOf(
        "1320", "1350", "1730", "1731", "1732", "1733",
        "1830", "1831", "1859", "185A", "185C", "185D", "2901",
    )

    fun resolveSupportCode(): String? {
        // A null or blank current code goes straight to the severity scan below.
        if (currentSupportCode != null && currentSupportCode.isNotBlank() && statusDetailInfoList != null) {
            for (detail in statusDetailInfoList) {
                val matched = detail.errorCode == currentSupportCode
                if (matched) {
                    // The first entry that matches decides the result even when the result is
                    // null. For example, current "1730" at severity 5 gives "1730", while at
                    // severity 3 it gives null.
                    return when (detail.severity) {
                        1 -> detail.errorCode
                        2 -> detail.errorCode
                        5 -> if (knownSupportCodes.contains(detail.errorCode)) detail.errorCode else null
                        else -> null
                    }
                }
            }
        }
        // Fallback order is severity 1, then 2, then a listed severity-5 code; for example
        // [("2901",5),("1000",2)] gives "1000".
        statusDetailInfoList?.firstOrNull { it.severity == 1 }?.let { return it.errorCode }
        statusDetailInfoList?.firstOrNull { it.severity == 2 }?.let { return it.errorCode }
        statusDetailInfoList?.firstOrNull { it.severity == 5 && knownSupportCodes.contains(it.errorCode) }
            ?.let { return it.errorCode }
        return null
    }
}
