package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 0 tells that the printer list of the chat service could not be read.
 */
class ErrorDialogRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.showMessageDialog(fragment.getString(R.string.error_cpc_request_common))
        }
    }
}
