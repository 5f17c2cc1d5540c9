/*
 * Composable lambda object that, when invoked with a Composer, renders CpcNavigationRoute with the
 * stored view model and finish callback.
 */
package app.cpc.navigation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ui.handlers.ActionCallback
import app.viewmodel2.CpcNavigationViewModel

internal class CpcViewModelContent(
    private val viewModel: CpcNavigationViewModel,
    private val modifier: ActionCallback,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        CpcNavigationRoute(
            viewModel = viewModel,
            onFinishWithDeviceSelection = modifier,
            composer = p1,
            changed = updateChangedFlags(changed or 1),
        )
    }
}
