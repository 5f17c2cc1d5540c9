package app.browser

import android.app.Activity
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Kind 2 tells that no web browser could open the page.
 */
class BrowserErrorRunnable(private val activity: Activity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> AlertDialogBuilder(activity)
                .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                .setPositiveButton(R.string.dialog_ok, null)
                .show()
        }
    }
}
