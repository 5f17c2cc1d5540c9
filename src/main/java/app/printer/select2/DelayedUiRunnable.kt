package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Action 1 closes the common progress dialog that DialogShowTask opened under the tag "dialog".
 */
class DelayedUiRunnable(private val fragment: SelectFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            1 -> ActivityActionRunnable(fragment.mainActivity, 2).run()
        }
    }
}
