package app.ui.handlers

import settings.SecurePrefs
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.CheckBox
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

/**
 * Fills the fax address check dialog from the stored flag and wires its buttons.
 */
class FaxAddressDialogShowListener(private val activity: AppSettingsActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val alertDialog = dialog as AlertDialog
        activity.dialog = alertDialog
        val faxCheckBox = alertDialog.findViewById<CheckBox>(R.id.action_click_listener_on_click)!!
        faxCheckBox.isChecked = "1" == SecurePrefs.getString("appolonFaxAddressCheck")
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(activity.onTouchListener)
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(DialogClickListener4(alertDialog, 0))
    }
}
