/*
 * Composable destination content: when invoked it ignores the animation scope and passes the
 * back-stack entry, nav controller and three stored strings, any of which may be null, to
 * ChatbotRoute.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity

class ChatbotNavContent(
    private val navController: androidx.navigation.NavHostController,
    private val chatbotId: String?,
    private val userName: String?,
    private val locale: String?
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(
        scope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        chat.screen.ChatbotRoute(
            backStackEntry,
            navController,
            chatbotId,
            userName,
            locale
        )
    }
}
