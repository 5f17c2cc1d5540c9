/*
 * Hosts the chatbot navigation graph: invoke remembers a NavHostController across recompositions,
 * starts the NavHost at ChatbotMain, and lets NavHostBuilderAction build the destinations from
 * that controller and the three nullable strings held by this class.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

import app.ui.handlers.ChatbotMain
import app.ui.handlers.NavHostBuilderAction

class ChatbotNavHostContent(
    private val sessionId: String?,
    private val userNameArg: String?,
    private val appMode: String?
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        val navController = androidx.navigation.compose.rememberNavController()

        androidx.navigation.compose.NavHost(
            navController = navController,
            startDestination = ChatbotMain,
            builder = NavHostBuilderAction(
                navController,
                sessionId,
                userNameArg,
                appMode
            )
        )
    }
}
