/*
 * Code 1 clears the activity's "dialog"-tagged dialog, shows the error_msg_not_selected_connection
 * alert and then sets the fragment's errorShown. Code 0 shows the msg_eula_not_agreed dialog,
 * which is kept in the fragment's connectDialog field.
 */
package app.printer.select2

import app.dialog.AlertDialogBuilder
import app.printer.ui.FunctionItemClickHandler
import app.eula.EulaAgreeListener
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DialogActionRunnable(
    private val target: Any,
    private val actionType: Int
) : Runnable {
    /**
     * Actions 0 and 1 need a SelectFragment target, any other a FunctionItemClickHandler. The wrong
     * type throws ClassCastException.
     */
    override fun run() {
        when (actionType) {
            1 -> {
                val fragment = target as SelectFragment
                val mainActivity = fragment.mainActivity
                // 2 equals ActivityActionRunnable.ACTION_DISMISS_DIALOG, so this dismisses the
                // activity's DialogFragment tagged "dialog".
                mainActivity.runOnUiThread(ActivityActionRunnable(mainActivity, 2))
                AlertDialogBuilder(fragment.mainActivity)
                    .setMessage(R.string.error_msg_not_selected_connection)
                    .setPositiveButton(R.string.btn_ok, null)
                    .show()
                fragment.errorShown = true
            }

            0 -> {
                val fragment = target as SelectFragment
                val connectDialog = fragment.connectDialog
                // A showing dialog is dismissed here and then shown again below, so the same
                // AlertDialog instance is reused rather than a second one stacked.
                if (connectDialog != null && connectDialog.isShowing) {
                    fragment.connectDialog?.dismiss()
                }
                // The dialog is built only once and cached in connectDialog. Its OK button goes to
                // EulaAgreeListener with code 2.
                if (fragment.connectDialog == null) {
                    val dialog = AlertDialogBuilder(fragment.requireActivity())
                        .setMessage(R.string.msg_eula_not_agreed)
                        .setPositiveButton(R.string.btn_ok, EulaAgreeListener(fragment, 2))
                        .create()
                    fragment.connectDialog = dialog
                }
                fragment.connectDialog?.show()
            }

            else -> {
                val helper = target as FunctionItemClickHandler
                val activity = helper.activity
                androidx.collection.ValueChecks.checkNotNull(activity, "activity", activity)
            }
        }
    }
}
