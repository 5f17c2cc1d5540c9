/*
 * Delegates to the view model's refresh handler and returns whatever it yields.
 */
package app.viewmodel2

class ChatbotRefreshCoroutine(private val viewModel: ChatbotViewModel) {
    suspend fun run(): Any? {
        return viewModel.handleRefresh()
    }
}
