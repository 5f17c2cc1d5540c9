/*
 * Composable body with no logic of its own. It passes its captured back stack entry, navigation
 * controller and view model to ChatbotScreen as named arguments.
 */
package chat.screen

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.compose.runtime.Composable
import app.viewmodel2.ChatbotViewModel

class `ChatbotScreenLambda`(
    val `$viewModelOwner`: NavBackStackEntry,
    val `$navController`: NavController,
    val `$viewModel`: ChatbotViewModel
) {
    @Composable
    fun invoke() {
        ChatbotScreen(
            viewModelOwner = `$viewModelOwner`,
            navController = `$navController`,
            viewModel = `$viewModel`
        )
    }
}
