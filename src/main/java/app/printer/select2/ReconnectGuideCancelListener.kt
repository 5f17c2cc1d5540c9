/*
 * Cancel button of the reconnect guide. It logs the tap and dismisses the dialog, then either runs
 * DiagnosticsNavigationRunnable on the UI thread or tells the fragment that the guide was
 * cancelled.
 */
package app.printer.select2

import android.content.DialogInterface
import android.view.View
import app.analytics.AnalyticsLogger
import arc.network.ArcSystemUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class ReconnectGuideCancelListener(
    private val dialogInterface: DialogInterface,
    private val data: ByteArray?,
    private val mode: Int,
    private val flag: Boolean,
    private val fragment: SelectFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        AnalyticsLogger.logDialogButtonTap("ReconnectClsApGuide", "cancel")
        dialogInterface.dismiss()
        // The diagnostics path needs all four conditions: non-empty data, a mode other than 1,
        // flag set, and hasArcFeature false. A null or empty array always takes the cancelled
        // path.
        if (data != null && data.size != 0 && mode != 1 && flag && !ArcSystemUtils.hasArcFeature(
                MyApplication.getAppContext()
            )
        ) {
            fragment.mainActivity.runOnUiThread(DiagnosticsNavigationRunnable(fragment, 0))
        } else {
            fragment.onReconnectGuideCanceled()
        }
    }
}
