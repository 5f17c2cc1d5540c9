/*
 * On a dialog button tap, opens the market link with a VIEW intent through the notice activity,
 * passing the label LaunchOtherAppFromBanner.
 */
package app.ui.handlers

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NoticeActivity

class MarketLinkClickListener(val marketLink: Uri, val activity: NoticeActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            activity.openIntent(Intent("android.intent.action.VIEW", marketLink), "LaunchOtherAppFromBanner")
        } catch (e: ActivityNotFoundException) {
            // If no app can handle the link, a NoticeRunnable in mode 0 runs on the UI thread
            // instead.
            activity.runOnUiThread(NoticeRunnable(activity, 0))
        }
    }
}
