package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 0 shows the tab again once a dialog it waited on has given its result: the shown
 * printer is read again and its page redrawn.
 */
class SelectResultRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        fragment.refreshPrinterStatus()
        fragment.refreshOnUiThread()
    }
}
