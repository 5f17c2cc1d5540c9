/*
 * Runs the view model's diagnostic-tool scenario with null and returns its result.
 */
package app.viewmodel2

class ChatbotDiagnosticToolCoroutine(private val viewModel: ChatbotViewModel) {
    suspend fun run(): Any? {
        return viewModel.handleExecuteScenarioDiagnosticTool(null)
    }
}
