/*
 * Builds the body of a navigation graph: given a NavGraphBuilder, it registers two Compose
 * destinations, a main screen keyed by the CpcNavigationKey route class and a detail screen keyed
 * by CpcNavigationDetailKey. Both screens share the same NavHostController and AccessTokenHolder,
 * so the two can navigate between each other against the same token state. The constructor stores
 * its values untyped, and they are cast only when invoke runs.
 */
package androidx.work.impl.model

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.ComposeNavigatorDestinationBuilder
import app.cpc2.AccessTokenHolder
import app.ui.handlers.CpcNavigationDetailKey
import app.ui.handlers.CpcNavigationKey
import app.ui.handlers.primaryNavContent
import app.ui.handlers.secondaryNavContent

// Several callbacks share this class; [kind] selects which one runs.
public class CpcNavGraphBuilder(
  @JvmField public val context: Any?,
  @JvmField public val tokenHolder: Any?,
  @JvmField public val kind: Int,
  @JvmField public val navController: Any?,
) : Function1<Any?, Any?> {
  @Suppress("UNCHECKED_CAST")
  public override fun invoke(p0: Any?): Any? {
    when (kind) {
      else -> {
        // The graph builder arrives as the lambda argument, while the other three values come from
        // the constructor; a wrong type fails here with ClassCastException, before any destination
        // is added.
        val builder = p0 as NavGraphBuilder
        val context = context as Context
        val tokenHolder = tokenHolder as AccessTokenHolder
        val navController = navController as NavHostController
        // Registers the two screens of the navigation graph.
        val content = composableLambdaInstance(2024101976, true,
            primaryNavContent(context, tokenHolder, navController))
        // The route is given as a class, so the destination is addressed by that type; the empty
        // map means no custom NavType is supplied for its arguments.
        val destination = ComposeNavigatorDestinationBuilder(
            builder.provider.getNavigator(ComposeNavigator::class.java),
            CpcNavigationKey::class,
            emptyMap(),
            content as (@Composable AnimatedContentScope.(NavBackStackEntry) -> Unit))
        // Null transitions on this destination make it use whatever transitions the enclosing
        // NavHost defines, rather than its own.
        destination.enterTransition = null
        destination.exitTransition = null
        destination.popEnterTransition = null
        destination.popExitTransition = null
        destination.sizeTransform = null
        // The main screen is added before the detail screen; this method does not choose the start
        // destination.
        builder.destination(destination)
        // The numeric keys are fixed Compose group keys, so each lambda keeps a stable identity
        // across recompositions.
        val detailContent = composableLambdaInstance(-1218180031, true,
            secondaryNavContent(navController, tokenHolder))
        val detailDestination = ComposeNavigatorDestinationBuilder(
            builder.provider.getNavigator(ComposeNavigator::class.java),
            CpcNavigationDetailKey::class,
            emptyMap(),
            detailContent as (@Composable AnimatedContentScope.(NavBackStackEntry) -> Unit))
        detailDestination.enterTransition = null
        detailDestination.exitTransition = null
        detailDestination.popEnterTransition = null
        detailDestination.popExitTransition = null
        detailDestination.sizeTransform = null
        builder.destination(detailDestination)
        return Unit
      }
    }
  }
}
