package app.chatbot.message

/**
 * 実行中の診断の種別。
 */
enum class ErrorCategory {
    ErrorDiagnosis,
    PrintTroubleDiagnosis,
    PromptInkPurchase
}
