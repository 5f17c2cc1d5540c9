/*
 * Code 0 dismisses the fragment's setup search dialog. Any other code posts ActivityActionRunnable
 * to the UI thread to dismiss the activity's DialogFragment tagged "dialog".
 */
package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DismissDialogRunnable(
    private val fragment: SelectFragment,
    private val actionType: Int
) : Runnable {

    override fun run() {
        when (actionType) {
            ACTION_DISMISS_SETUP_SEARCH_DIALOG -> {
                // The ?. call makes this a no-op when the dialog was never created.
                fragment.setupSearchDialog?.dismiss()
            }

            else -> {
                val mainActivity = fragment.mainActivity
                mainActivity.runOnUiThread(
                    ActivityActionRunnable(
                        mainActivity,
                        ActivityActionRunnable.ACTION_DISMISS_DIALOG
                    )
                )
            }
        }
    }

    companion object {
        private const val ACTION_DISMISS_SETUP_SEARCH_DIALOG = 0
    }
}
