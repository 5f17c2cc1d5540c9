/*
 * Closes the failure dialog by setting its state to false, then finishes the activity if one was
 * given.
 */
package app.cpc.navigation

import androidx.compose.runtime.MutableState
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity

internal class DismissFailureDialogAction(
    private val activity: ToolbarActivity?,
    private val openFailureDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        openFailureDialog.value = false
        activity?.finish()
    }
}
