/*
 * Shows the error_msg_other_app_using alert through the fragment's waitDialog field. The alert's
 * button passes the message and code 1 to EulaDetailListener.
 */
package app.printer.select2

import app.dialog.AlertDialogBuilder
import app.eula.EulaDetailListener
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ShowMessageDialogRunnable(
    private val fragment: SelectFragment,
    private val message: String?
) : Runnable {
    override fun run() {
        if (fragment.waitDialog != null && fragment.waitDialog!!.isShowing) {
            fragment.waitDialog!!.dismiss()
        }
        // Checked case by case, this condition holds on every call, because a showing dialog was
        // just dismissed. Each run therefore builds a fresh dialog that replaces the field.
        if (fragment.waitDialog == null || !fragment.waitDialog!!.isShowing) {
            val title = fragment.getString(R.string.error_msg_other_app_using)
            fragment.waitDialog = AlertDialogBuilder(fragment.requireActivity())
                .setTitle(null as String?)
                .setMessage(title)
                .setPositiveButton(
                    R.string.btn_check,
                    EulaDetailListener(fragment, message, 1)
                )
                .create()
        }
        fragment.waitDialog!!.show()
    }
}
