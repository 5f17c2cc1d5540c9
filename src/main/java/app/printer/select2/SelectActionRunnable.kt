package app.printer.select2

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 1 shows the dialog that stays while the phone joins the printer's access point;
 * SelectFragment.dismissConnectingDialog closes it. Action 2 tells that the chat is not available
 * for the printer.
 */
class SelectActionRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            1 -> {
                fragment.dismissConnectingDialog()
                fragment.connectDialog = AlertDialogBuilder(fragment.requireActivity())
                    .setMessage(R.string.msg_connecting_printer)
                    .setCancelable(false)
                    .create()
                fragment.connectDialog?.show()
            }

            2 -> fragment.showMessageDialog(fragment.getString(R.string.msg_chat_not_eligible))
        }
    }
}
