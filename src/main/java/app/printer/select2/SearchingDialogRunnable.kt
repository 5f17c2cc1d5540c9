/*
 * Code 0 replaces the searching wait dialog. Any other code dismisses the activity's
 * "dialog"-tagged dialog, shows the network connection error alert and sets errorShown on the
 * fragment.
 */
package app.printer.select2

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Runnable handling searching UI actions.
 */
class SearchingDialogRunnable(
    private val fragment: SelectFragment,
    private val actionType: Int
) : Runnable {

    override fun run() {
        when (actionType) {
            ACTION_SHOW_SEARCHING_WAIT_DIALOG -> {
                fragment.dismissSearchingWaitDialog()
                SelectFragment.SearchingWaitDialog()
                    .show(fragment.childFragmentManager, "dialog_searching_please_wait")
            }

            else -> {
                val activity = fragment.mainActivity
                // runOnUiThread runs the dismissal at once when already on the UI thread.
                // Otherwise it is queued and may run after the alert below is shown.
                activity.runOnUiThread(ActivityActionRunnable(activity, ActivityActionRunnable.ACTION_DISMISS_DIALOG))
                AlertDialogBuilder(fragment.mainActivity)
                    .setMessage(R.string.error_msg_nw_connection)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show()
                // errorShown is set only after show returns, so it stays unchanged if building the
                // alert throws.
                fragment.errorShown = true
            }
        }
    }

    companion object {
        /**
         * Show the "searching" wait dialog.
         */
        private const val ACTION_SHOW_SEARCHING_WAIT_DIALOG = 0
    }
}
