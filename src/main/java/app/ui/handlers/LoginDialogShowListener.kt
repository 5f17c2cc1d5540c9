/*
 * Fills the login dialog from SecurePrefs once it is shown, then wires its controls. The three
 * text fields take stored strings, and each check box is checked only when its stored value equals
 * "1". The guest check box gets its listener before its state is restored, so restoring a checked
 * state already runs KeyboardHidingCheckListener with the fields and layout. The negative button
 * closes through a ClickActionListener, and a DialogRefreshTask for the user name field runs 500
 * ms later on the main looper.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import settings.SecurePrefs
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class LoginDialogShowListener(private val activity: AppSettingsActivity) : DialogInterface.OnShowListener {

    /**
     * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
     */
    override fun onShow(dialog: DialogInterface) {
        // ダイアログにユーザ情報の初期値を設定
        activity.dialog = dialog as AlertDialog
        // The !! throws NullPointerException if the dialog's layout lacks this view.
        val edtUserName = dialog.findViewById<EditText>(R.id.edtUserName)!!
        edtUserName.setText(SecurePrefs.getString("UserInfoUserName"))
        val edtPassword = dialog.findViewById<EditText>(R.id.edtPassword)!!
        edtPassword.setText(SecurePrefs.getString("UserInfoPassword"))
        val edtDomain =
            dialog.findViewById<EditText>(R.id.edtDomain)!!
        edtDomain.setText(SecurePrefs.getString("UserInfoDomainName"))
        val chkPrinting =
            dialog.findViewById<CheckBox>(R.id.chkPrinting)!!
        val chkLogin =
            dialog.findViewById<CheckBox>(R.id.chkLogin)!!
        chkPrinting.isChecked =
            "1" == SecurePrefs.getString("UserInfoNameUsedWhenPrinting")
        chkLogin.isChecked =
            "1" == SecurePrefs.getString("UserInfoUseDomainNameWhenLogin")
        val layoutMain =
            dialog.findViewById<LinearLayout>(R.id.layoutMain)
        val chkGuestLogin =
            dialog.findViewById<CheckBox>(R.id.chkGuestLogin)!!
        chkGuestLogin.setOnCheckedChangeListener(
            KeyboardHidingCheckListener(
                activity,
                edtUserName,
                edtPassword,
                edtDomain,
                layoutMain
            )
        )
        chkGuestLogin.isChecked =
            "1" == SecurePrefs.getString("UserInfoGuestLogin")
        // Selecting the whole stored name lets typing replace it at once.
        edtUserName.selectAll()

        // BUTTON_POSITIVEのリスナをセット
        val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // Replacing the button's own click listener bypasses AlertDialog's automatic dismiss, so
        // the dialog stays open unless the handler closes it. The buttons exist only after show,
        // which is why they are wired here.
        positiveButton.setOnClickListener(activity.onCheckedListener)

        // BUTTON_NEGATIVEのリスナをセット
        val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(ClickActionListener(dialog, 0))

        Handler(Looper.getMainLooper()).postDelayed(
            DialogRefreshTask(
                activity,
                R.id.edtUserName
            ), 500
        )
    }
}
