package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 0 tells that the printer does not support the chat service; action 1 that the
 * printer's agreement data could not be read.
 */
class ActionRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.showMessageDialog(fragment.getString(R.string.msg_cpc_not_supported))
            1 -> fragment.showMessageDialog(fragment.getString(R.string.abp_other_error))
        }
    }
}
