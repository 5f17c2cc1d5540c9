/*
 * On dismiss, reapplies selectAllAndShowKeyboard to the activity's current dialog field rather
 * than the dismissed one, passing a resource id as the second argument.
 */
package app.ui.handlers

import android.content.DialogInterface

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class SettingsDismissListener(private val activity: AppSettingsActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val a = activity
        a.selectAllAndShowKeyboard(a.dialog!!, R.id.settings_dismiss_listener_on_dismiss)
    }
}
