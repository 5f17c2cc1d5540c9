package app.printer.select2

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Tells that the chat could not be started from the tapped notification.
 */
class ShowMessageRunnable(private val fragment: SelectFragment) : Runnable {
    override fun run() {
        fragment.showMessageDialog(fragment.getString(R.string.msg_notification_open_error))
    }
}
