/*
 * Next button of the reconnect guide. It logs the tap, dismisses the dialog, runs
 * SelectNavigationRunnable through runOnUiThread, and then starts a device search for the
 * fragment.
 */
package app.printer.select2

import android.content.DialogInterface
import android.view.View
import app.analytics.AnalyticsLogger
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ReconnectGuideNextListener(
    private val dialogInterface: DialogInterface,
    private val fragment: SelectFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        AnalyticsLogger.logDialogButtonTap("ReconnectClsApGuide", "next")
        dialogInterface.dismiss()
        fragment.mainActivity.runOnUiThread(SelectNavigationRunnable(fragment, 0))
        SelectFragment.startDeviceSearch(fragment)
    }
}
