/*
 * Code 0 shows a FailureConfirmDialog in the fragment's child fragment manager under
 * "dialog_web_gs_or_network_diagnostics_navigate". Every other code hands off to the fragment's
 * showConnectionTimeoutDialog.
 */
package app.printer.select2

import app.dialog4.FailureConfirmDialog
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Handles navigation actions related to diagnostics and connection flow.
 */
class DiagnosticsNavigationRunnable(
    private val fragment: SelectFragment,
    private val actionType: Int
) : Runnable {

    override fun run() {
        when (actionType) {
            ACTION_SHOW_DIAGNOSTICS_DIALOG -> {
                FailureConfirmDialog().show(
                    fragment.childFragmentManager,
                    "dialog_web_gs_or_network_diagnostics_navigate"
                )
            }

            else -> {
                fragment.showConnectionTimeoutDialog()
            }
        }
    }

    companion object {
        /**
         * Only this value picks the diagnostics dialog; any unknown code falls through to the
         * timeout dialog.
         */
        private const val ACTION_SHOW_DIAGNOSTICS_DIALOG = 0
    }
}
