/*
 * Click listener that parses the stored detail address on every click and passes the resulting URI
 * to the activity helper's browser launcher.
 */
package app.ui.handlers

import android.net.Uri
import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AbpActivity

class AnalysisDetailClickListener(val activity: AbpActivity, val detailUri: String) :

    View.OnClickListener {
    override fun onClick(view: View) {
        val uri = Uri.parse(detailUri)
        activity.helper.launchBrowser(uri)
    }
}
