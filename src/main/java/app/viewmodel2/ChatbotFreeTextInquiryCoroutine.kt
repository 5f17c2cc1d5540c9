/*
 * Runs the free-text inquiry scenario with null and false, returning its result.
 */
package app.viewmodel2

class ChatbotFreeTextInquiryCoroutine(private val viewModel: ChatbotViewModel) {
    suspend fun run(): Any? {
        return viewModel.handleExecuteScenarioFreeTextInquiry(null, false)
    }
}
