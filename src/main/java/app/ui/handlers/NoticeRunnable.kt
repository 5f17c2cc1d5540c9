package app.ui.handlers

import android.app.Activity
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Kind 0: no app could open a link of the notice screen; the user is told so.
 */
class NoticeRunnable(private val activity: Activity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            AlertDialogBuilder(activity)
                .setMessage(R.string.n22_21_msg_cant_open_web_browser)
                .setPositiveButton(R.string.n7_18_ok, null)
                .show()
        }
    }
}
