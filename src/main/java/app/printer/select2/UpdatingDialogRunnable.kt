/*
 * Code 0 asks the fragment to update the printer icon. Any other code shows a msg_updating
 * progress dialog unless one is already present.
 */
package app.printer.select2

import app.dialog.ProgressDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class UpdatingDialogRunnable(private val fragment: SelectFragment, private val operation: Int) : Runnable {

    override fun run() {
        when (operation) {
            OP_UPDATE_PRINTER_ICON -> fragment.onUpdatePrinterIcon()
            else -> {
                val fm = fragment.childFragmentManager
                // The dialog is shown only when uiTimer is null and no fragment holds
                // KEY_UPDATING_DIALOG, so a repeat call adds nothing while either is set.
                if (fragment.uiTimer == null && fm.findFragmentByTag(KEY_UPDATING_DIALOG) == null) {
                    val message = fragment.getString(R.string.msg_updating)
                    val dialog = ProgressDialogFragment.newInstance(null, message, null, false)
                    // The dialog is stored in uiTimer before it is shown, so the guard above
                    // already sees it on the next call.
                    fragment.uiTimer = dialog
                    dialog.showDialog(fm, KEY_UPDATING_DIALOG)
                }
            }
        }
    }

    companion object {
        private const val OP_UPDATE_PRINTER_ICON = 0
        private const val KEY_UPDATING_DIALOG = "ADDITIONAL_UPDATING_TAG"
    }
}
