/*
 * Composes the two-screen CPC navigation host. A NavController remembered across recompositions
 * starts at CpcNavigationKey, whose content comes from primaryNavContent. The
 * CpcNavigationDetailKey screen comes from secondaryNavContent and reuses the view model held by
 * the start screen's back stack entry. navigationType is passed to both screens for their
 * analytics and view model setup.
 */
package app.ui.handlers

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.cpc2.AccessTokenHolder

object CpcNavigationGraph {

    @Composable
    fun NavGraph(
        context: Context,
        navigationType: AccessTokenHolder,
    ) {
        val navController = rememberNavController()

        NavHost(
            navController = navController,
            startDestination = CpcNavigationKey,
        ) {
            composable<CpcNavigationKey>(
                content = primaryNavContent(context, navigationType, navController),
            )
            composable<CpcNavigationDetailKey>(
                content = secondaryNavContent(navController, navigationType),
            )
        }
    }

}
