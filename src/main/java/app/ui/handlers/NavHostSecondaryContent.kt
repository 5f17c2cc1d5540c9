/*
 * Builds the detail screen so it shares the start screen's CpcNavigationViewModel. The view model
 * is looked up in the CpcNavigationKey back stack entry, not in the detail entry. No factory is
 * passed, so it gets the instance primaryNavContent already stored there. On ON_RESUME it runs
 * NavigationResumeAction.
 */
package app.ui.handlers

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.cpc2.AccessTokenHolder
import app.cpc.navigation.CpcNavigationDetailRoute
import app.viewmodel2.CpcNavigationViewModel

fun secondaryNavContent(
    controller: NavHostController,
    navigationType: AccessTokenHolder,
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        { currentEntry ->
            val parentEntry = remember(currentEntry) {
                // getBackStackEntry throws IllegalArgumentException when CpcNavigationKey is not
                // on the back stack. Keying remember on currentEntry repeats the lookup only when
                // the detail entry changes.
                controller.getBackStackEntry(CpcNavigationKey)
            }

            val viewModel: CpcNavigationViewModel =
                viewModel(
                    viewModelStoreOwner = parentEntry,
                    extras = parentEntry?.defaultViewModelCreationExtras ?: CreationExtras.Empty,
                )

            LifecycleEventEffect(
                event = Lifecycle.Event.ON_RESUME,
                onEvent = NavigationResumeAction(navigationType, viewModel),
            )

            CpcNavigationDetailRoute(viewModel = viewModel)
        }
