/*
 * Action 0 shows the setup search dialog when one is set. Any other action shows a network error
 * alert whose OK button has no handler.
 */
package app.printer.select2

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DialogShowRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.setupSearchDialog?.show()
            else -> AlertDialogBuilder(fragment.mainActivity)
                .setMessage(R.string.dialog_error_network)
                .setPositiveButton(R.string.dialog_ok, null)
                .show()
        }
    }
}
