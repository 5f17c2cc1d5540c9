/*
 * Shows the address-sharing setting dialog with its checkbox set from the stored preference, then
 * hands its two buttons to listeners. The dialog is saved on the activity so the confirm path can
 * find the checkbox again later.
 */
package app.ui.handlers

import settings.SecurePrefs
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.CheckBox
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class AddressCheckShowListener(private val activity: AppSettingsActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val alertDialog = dialog as AlertDialog
        activity.dialog = alertDialog
        val addressCheckBox = alertDialog.findViewById<CheckBox>(R.id.address_check_checkbox)!!

        val str = SecurePrefs.getString("ProvideAddressToSelectedPrinter")
        // Only an exact "1" checks the box; a missing value, "0" or any other text leaves it
        // clear.
        addressCheckBox.isChecked = ("1" == str)

        val positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton.setOnClickListener(activity.onDismissListener)

        val negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(DialogClickListener4(alertDialog, 0))
    }
}
