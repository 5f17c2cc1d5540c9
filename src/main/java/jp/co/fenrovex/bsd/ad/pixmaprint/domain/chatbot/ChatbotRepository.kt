package jp.co.fenrovex.bsd.ad.pixmaprint.domain.chatbot

import androidx.annotation.Keep

/**
 * Chatbot domain types; callers name them as ChatbotRepository.ScenarioNodeType and
 * ChatbotRepository.DiagnosisResult.
 */
interface ChatbotRepository {
    /**
     * シナリオノード種別
     */
    @Keep
    enum class ScenarioNodeType(val type: String) {
        Message("MESSAGE"),
        Choice("CHOICE"),
        Manual("MANUAL"),
        DiagnosticTool("DIAGNOSTIC_TOOL"),
        FreeTextInquiry("FREE_TEXT_INQUIRY"),
        ErrorDiagnosis("ERROR_DIAGNOSIS"),
        PrintTroubleDiagnosis("PRINT_TROUBLE_DIAGNOSIS"),
        PromptInkPurchase("PROMPT_INK_PURCHASE"),
        Terminal("TERMINAL");

        companion object {
            /** type から検索するためのマップ */
            private val map: Map<String, ScenarioNodeType> = entries.associateBy { it.type }

            /**
             * Lookup is exact and case-sensitive; an unlisted type throws instead of falling back, so
             * every type value received needs an entry here.
             */
            fun fromType(type: String): ScenarioNodeType {
                return map[type]
                    ?: throw IllegalArgumentException("Unknown ScenarioNodeType.type: $type")
            }
        }
    }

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
}
