/*
 * Builds the content of the CPC graph's start screen. On each composition it finds the current
 * ViewModelStoreOwner and gets or creates a CpcNavigationViewModel there, using a factory built
 * from context and navigationType. Because the instance lives in that owner, recompositions reuse
 * it. On ON_RESUME it runs NavigationIntroAction. After every successful composition it runs
 * DeferredClickAction(viewModel, 0). The route's finish callback navigates to the detail screen.
 */
package app.ui.handlers

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cpc2.AccessTokenHolder
import app.cpc.navigation.CpcNavigationRoute
import app.viewmodel2.CpcNavigationViewModel

/**
 * Returns a lambda instead of composing, so NavHost can invoke it with its AnimatedContentScope
 * and back stack entry. The entry argument is ignored here. If no ViewModelStoreOwner is provided,
 * the lambda fails with IllegalStateException.
 */
fun primaryNavContent(
    context: Context,
    navigationType: AccessTokenHolder,
    controller: NavHostController,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { _ ->
            val factory = CpcNavigationViewModel.ViewModelFactory(context, navigationType)

            val owner = LocalViewModelStoreOwner.current
                ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

            val extras = if (owner is HasDefaultViewModelProviderFactory) {
                // Owners that supply default creation extras, such as a navigation back stack
                // entry, pass them to the factory. Any other owner gets empty extras.
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }

            val viewModel: CpcNavigationViewModel =
                viewModel(viewModelStoreOwner = owner, factory = factory, extras = extras)

            LifecycleEventEffect(
                event = Lifecycle.Event.ON_RESUME,
                onEvent = NavigationIntroAction(navigationType, viewModel),
            )

            SideEffect(DeferredClickAction(viewModel, 0))

            CpcNavigationRoute(
                viewModel = viewModel,
                onFinishWithDeviceSelection = ActionCallback(controller, 0),
            )
        }
