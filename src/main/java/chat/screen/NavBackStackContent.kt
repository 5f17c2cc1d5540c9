/*
 * Passes a navigation back stack entry, its controller and three string arguments straight on to
 * ChatbotRoute, with the entry given as viewModelProvider; nothing is transformed here.
 */
package chat.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController

/**
 * Re-invokes [ChatbotRoute] with the captured navigation arguments.
 */
@Composable
fun NavBackStackContent(
    viewModelOwner: NavBackStackEntry,
    navController: NavController,
    routeArg: String,
    titleArg: String,
    messageArg: String,
) {
    ChatbotRoute(
        viewModelProvider = viewModelOwner,
        navController = navController,
        routeArg = routeArg,
        titleArg = titleArg,
        messageArg = messageArg,
    )
}
