/*
 * Graph-builder callback that adds one Compose destination to a navigation graph, keyed by the
 * ChatbotMain route class. That destination renders ChatbotNavContent, built from the controller
 * and three optional strings. It has to run while the graph is being built, because it takes the
 * ComposeNavigator from the builder's provider.
 */
package app.ui.handlers

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ChatbotNavContent
import kotlin.reflect.KType

class NavHostBuilderAction(val navController: NavHostController, val firstValue: String?, val secondValue: String?, val thirdValue: String?) : Function1<NavGraphBuilder, Unit> {
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        val destination = ChatbotNavContent(this.navController, this.firstValue, this.secondValue, this.thirdValue)
        val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry -> destination(this, entry) }

        // Left empty because the ChatbotMain route carries no arguments that need custom NavTypes.
        val typeMap: Map<KType, NavType<*>> = emptyMap()

        val navigator = navGraphBuilder.provider.getNavigator(ComposeNavigator::class.java)
        // Registers the chatbot main screen without any transitions
        val composeNavigatorDestinationBuilder = ComposeNavigatorDestinationBuilder(navigator, ChatbotMain::class, typeMap, content)
        // A null transition on the destination leaves the NavHost's own enter, exit, pop and size
        // transitions in effect for it.
        composeNavigatorDestinationBuilder.enterTransition = null
        composeNavigatorDestinationBuilder.exitTransition = null
        composeNavigatorDestinationBuilder.popEnterTransition = null
        composeNavigatorDestinationBuilder.popExitTransition = null
        composeNavigatorDestinationBuilder.sizeTransform = null
        navGraphBuilder.destination(composeNavigatorDestinationBuilder)
    }
}
