/*
 * Builds and shows an untitled dialog for the notice screen: the positive button opens the market
 * link through MarketLinkClickListener, and the negative button gets an EmptyDialogClickListener.
 */
package app.ui.handlers

import android.net.Uri
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NoticeActivity
import app.dialog.AlertDialogBuilder

class NoticeDialogHelper(val activity: NoticeActivity) {

    /**
     * Each call builds a new dialog, so repeated calls can put several on screen.
     */
    fun showMarketLinkDialog(marketLink: Uri) {
        val dialog = AlertDialogBuilder(activity)
            .setTitle(null)
            .setMessage(activity.getString(R.string.notice_dialog_helper_message))
            .setPositiveButton(R.string.dialog_positive, MarketLinkClickListener(marketLink, activity))
            .setNegativeButton(R.string.dialog_negative, EmptyDialogClickListener())
            .create()
        dialog.show()
    }
}
