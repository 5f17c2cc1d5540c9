/*
 * Wires up the proxy settings dialog when it appears. Each view is looked up once and stored in a
 * field of the activity, where the button listeners and the dismiss step read it later instead of
 * searching the dialog again. DialogUtils then fills the views and returns the checkbox state,
 * which is kept in activity.isChecked for the dismiss handling.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.content.DialogInterface
import print.ui.DialogUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class AppSettingsShowListener(private val activity: AppSettingsActivity) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        activity.dialog = dialog as AlertDialog
        activity.settingsLayout = activity.dialog!!
            .findViewById(R.id.layout_advanced_relation)
        activity.summaryText =
            activity.dialog!!.findViewById(R.id.advanced_font_summary)
        activity.checkBox =
            activity.dialog!!.findViewById(R.id.allow_direct_connection_checkbox)
        activity.firstEditText =
            activity.dialog!!.findViewById(R.id.edit_proxy_ip1)
        activity.secondEditText =
            activity.dialog!!.findViewById(R.id.edit_proxy_ip2)
        activity.thirdEditText =
            activity.dialog!!.findViewById(R.id.edit_proxy_ip3)
        activity.fourthEditText =
            activity.dialog!!.findViewById(R.id.edit_proxy_ip4)

        activity.summaryText?.setText(MyApplication.getAppContext().getText(R.string.message_select_advanced_relation))
        // The views must be stored before this call, because it takes them from the activity
        // fields.
        activity.isChecked = DialogUtils.onSettingDialogShown(
            activity.dialog!!, activity.settingsLayout, activity.checkBox,
            activity.firstEditText, activity.secondEditText,
            activity.thirdEditText, activity.fourthEditText
        )
        // Listeners set on the buttons themselves after show replace the dialog's own click
        // handling, so a press no longer closes the dialog by itself.
        val positiveButton = activity.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setOnClickListener(DialogClickListener3(activity, 0))
        val negativeButton = activity.dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(ButtonClickListener(activity, 0))
        activity.dialog!!.setOnDismissListener(activity.onLongClickListener)
    }

}
