/*
 * Runs the manual scenario with null and false, returning the view model's result.
 */
package app.viewmodel2

class ChatbotManualCoroutine(private val viewModel: ChatbotViewModel) {
    suspend fun run(): Any? {
        return viewModel.handleExecuteScenarioManual(null, false)
    }
}
