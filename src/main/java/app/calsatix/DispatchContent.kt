/*
 * Chooses what to draw from kind. A kind of 0 shows a progress dialog that uses arg as its text.
 * Any other kind shows the navigation detail route with arg as its view model.
 */
package app.calsatix

import androidx.compose.runtime.Composable
import app.cpc.navigation.CpcNavigationDetailRoute
import app.viewmodel2.CpcNavigationViewModel

class DispatchContent(
val arg: Any,
val flags: Int,
val kind: Int
) {
    @Composable
    operator fun invoke(): Unit {
        when (kind) {
        // The type of arg must match kind, because a mismatched type makes the cast throw
        // ClassCastException.
        0-> ProgressDialog(text=arg as String)
        else-> CpcNavigationDetailRoute(
            viewModel = arg as CpcNavigationViewModel
        )
        }
    }
}
