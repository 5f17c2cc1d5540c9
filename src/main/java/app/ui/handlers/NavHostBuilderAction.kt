package app.ui.handlers

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotNavContent
import kotlin.reflect.KType

/**
 * Adds one destination to the nav graph, the chatbot main screen keyed by the ChatbotMain type.
 * The three strings pass through to its content.
 */
class NavHostBuilderAction(val navController: NavHostController, val firstValue: String, val secondValue: String, val thirdValue: String) : Function1<NavGraphBuilder, Unit> {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        // The content lambda is created with a fixed key and tracked, so it can be recomposed.
        val content = composableLambdaInstance(1560060790, true, ChatbotNavContent(this.navController, this.firstValue, this.secondValue, this.thirdValue))

        // The map is empty because the route object has no arguments that need a custom NavType.
        val typeMap: Map<KType, NavType<*>> = emptyMap()

        val navigator = navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java)
        // Registers the chatbot main screen without any transitions
        @Suppress("UNCHECKED_CAST")
        val composeNavigatorDestinationBuilder = ComposeNavigatorDestinationBuilder(navigator, ChatbotMain::class, typeMap, content as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
        // A null transition means this destination uses the transition set on the NavHost.
        composeNavigatorDestinationBuilder.setEnterTransition(null)
        composeNavigatorDestinationBuilder.setExitTransition(null)
        composeNavigatorDestinationBuilder.setPopEnterTransition(null)
        composeNavigatorDestinationBuilder.setPopExitTransition(null)
        composeNavigatorDestinationBuilder.setSizeTransform(null)
        // The destination is added only after every builder setting is in place.
        navGraphBuilder.destination(composeNavigatorDestinationBuilder)
    }
}
