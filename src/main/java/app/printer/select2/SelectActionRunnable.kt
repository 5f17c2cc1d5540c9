package app.printer.select2

import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 1 shows the dialog that stays while the phone joins the printer's access point;
 * SelectFragment.dismissConnectingDialog closes it.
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
        }
    }
}
