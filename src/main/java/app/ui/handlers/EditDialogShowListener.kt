/*
 * Fills and wires up the mail address edit dialog once it is shown. It saves the dialog on the
 * activity, loads the stored address into the field and attaches the button handlers. It then
 * schedules a delayed refresh of the field.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import settings.SecurePrefs

class EditDialogShowListener(private val activity: AppSettingsActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val appSettingsActivity = activity
        val alert = dialog as AlertDialog
        // Stored first, because the button setup below reaches the dialog through dialog.
        appSettingsActivity.dialog = alert
        val editTextMailAddress = alert.findViewById<EditText>(R.id.etSendMailSelect)!!
        editTextMailAddress.setText(SecurePrefs.getString("sendmail"))
        // Selecting all lets typing overwrite the stored address.
        editTextMailAddress.selectAll()
        // The buttons exist once the dialog is shown, and listeners set this way replace the
        // default handling, so a click no longer closes the dialog by itself.
        appSettingsActivity.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(appSettingsActivity.onSelectListener)
        appSettingsActivity.dialog!!.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(CancelClickListener2(appSettingsActivity))
        val handler = Handler(Looper.getMainLooper())
        // ダイアログ表示後、少し遅らせて入力欄に対する処理を実行する
        handler.postDelayed(
            DialogRefreshTask(appSettingsActivity, R.id.etSendMailSelect),
            500
        )
    }
}
