/*
 * Finishes setting up the SNMP community name dialog when it appears. It stores the dialog as
 * activity.dialog so click handlers can read its field, and fills and selects the field with the
 * library's current name. It then attaches the button listeners and schedules a refresh task.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import jp.co.fenrovex.android.cnml.print.CNMLPrintLibrary
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

/**
 * SNMP community name dialog register on-show listener and button click listener.
 */
class SnmpCommunityDialogShowListener(private val activity: AppSettingsActivity) :
    DialogInterface.OnShowListener {

    override fun onShow(dialogInte: DialogInterface) {
        // Register Dialog.
        val dialog = dialogInte as AlertDialog
        activity.dialog = dialog

        val edit = dialog.findViewById<EditText>(R.id.edit_snmpname)!!
        edit.setText(CNMLPrintLibrary.getSnmpCommunityName())
        edit.selectAll()

        val positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Setting the button's own View listener replaces AlertDialog's automatic dismissal, so
        // the dialog stays open until the handler closes it.
        positiveBtn.setOnClickListener(activity.onClickListener)

        val negativeBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeBtn.setOnClickListener(CancelClickListener(dialog, 0))

        // Post a delayed task for the input field.
        val handler =
            Handler(Looper.getMainLooper())
        // After 500 ms on the main thread, DialogRefreshTask runs with the edit field's id.
        handler.postDelayed(
            DialogRefreshTask(activity, R.id.edit_snmpname), 500
        )
    }
}
