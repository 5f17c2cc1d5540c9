/*
 * When the proxy settings dialog closes, passes the dialog's saved fields on the activity to
 * DialogUtils, then rewrites the proxy row of the settings list with a label chosen by the proxy
 * state.
 */
package app.ui.handlers

import android.content.DialogInterface
import print.ui.DialogUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import device.status.ProxyUtil

class AppSettingsDismissListener2(private val activity: AppSettingsActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        DialogUtils.onSettingDialogDismissed(
            activity.pendingIndex, activity.isChecked, activity.checkBox,
            activity.firstEditText, activity.secondEditText, activity.thirdEditText,
            activity.fourthEditText
        )
        // Chosen after the call above, so the label follows whatever ProxyUtil.proxyEnabled holds
        // once that call has run.
        var summaryLabel = activity.getString(R.string.full_cartridge)
        if (ProxyUtil.proxyEnabled) {
            summaryLabel = activity.getString(R.string.partial_internet_connection)
        }
        // Writes the summary into row proxyIndex, then notifies so the list redraws.
        activity.settingListAdapter[activity.proxyIndex] = summaryLabel
        activity.settingListAdapter.notifyDataSetChanged()
    }
}
