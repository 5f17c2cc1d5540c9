/*
 * Runs one of several UI actions chosen by kind, casting target to the type that action needs.
 */
package app.eula

import jp.co.fenrovex.bsd.ad.pixmaprint.R

class DispatchRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        // Any kind other than 0 or 2, including 1, takes the last branch, so target must then be a
        // FunctionItemClickHandler.
        when (kind) {
            // EulaActivity.returnToTabs()
            0 -> { ({ (target as jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity).returnToTabs() }).invoke() }
            2 -> {
                ({ val f = target as jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
                    // The positive button has no listener, so it only closes the alert.
                    app.dialog.AlertDialogBuilder(f.mainActivity).setMessage(R.string.version_info_string).setPositiveButton(R.string.button_cd_002, null).show()
                }).invoke()
            }
            else -> {
                ({ val h = target as app.printer.ui.FunctionItemClickHandler; val activity = h.activity; androidx.collection.ValueChecks.checkNotNull(activity, "activity", activity) }).invoke()
            }
        }
    }
}
