package app.ui.handlers

import android.net.Uri
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.NoticeActivity
import app.dialog.AlertDialogBuilder

class NoticeDialogHelper(val activity: NoticeActivity) {

    /**
     * The positive button hands the link to MarketLinkClickListener; the negative button uses
     * EmptyDialogClickListener.
     */
    fun showMarketLinkDialog(marketLink: Uri) {
        val dialog = AlertDialogBuilder(activity)
            .setTitle(null)
            .setMessage(activity.getString(2131887160))
            .setPositiveButton(2131887597, MarketLinkClickListener(marketLink, activity))
            .setNegativeButton(2131887598, EmptyDialogClickListener())
            .create()
        dialog.show()
    }
}
