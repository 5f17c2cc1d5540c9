/*
 * Dismisses the post-ABP failure dialog by clearing its shared flag, then finishes the host
 * activity if one is present.
 */
package app.cpc.navigation

import androidx.compose.runtime.MutableState
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity

class FailureDialogDismissAction(
    private val activity: PrinterConnectActivity?,
    private val openFailureDialogState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        openFailureDialogState.value = false
        activity?.finish()
    }
}
