package app.ui.handlers

import android.content.DialogInterface

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class SettingsDismissListener(private val activity: AppSettingsActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val a = activity
        // Runs on every dismiss, passing mEditDlg and the fixed id to selectAllAndShowKeyboard.
        a.selectAllAndShowKeyboard(a.dialog!!, 2131297713)
    }
}
