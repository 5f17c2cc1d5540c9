/*
 * A Runnable that passes the fragment and the message string to SelectFragment.openUrl when run.
 */
package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class SelectFragmentMessageTask(private val fragment: SelectFragment, private val message: String) : Runnable {

    override fun run() {
        SelectFragment.openUrl(fragment, message)
    }
}
