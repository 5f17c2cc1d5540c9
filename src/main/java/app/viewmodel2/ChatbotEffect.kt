/*
 * One-shot effects a chatbot view model emits to the UI; only EndCreatedEidUri carries data, a URI
 * that may be null.
 */
package app.viewmodel2

import android.net.Uri

sealed interface ChatbotEffect {
    data object CloseRequested : ChatbotEffect
    data object RefreshRequested : ChatbotEffect
    data object ShowErrorDialogAndClose : ChatbotEffect
    data object NetworkDiagnostic : ChatbotEffect
    data object PromptInkPurchase : ChatbotEffect

    /** 作成した EID の URI を UI層 へ通知する */
    data class EndCreatedEidUri(val uri: Uri?) : ChatbotEffect
}
