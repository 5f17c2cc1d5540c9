/*
 * Handles a click by switching on kind, and each kind expects a different owner type: 0 an
 * EulaActivity, 1 an AppSettingsActivity, 2 a HomeCustomizeActivity, 3 a
 * PrinterFunctionMenuActivity, and any other value a FunctionItemClickHandler. A mismatched owner
 * throws ClassCastException at the cast. Each branch performs one action and then returns.
 */
package app.eula

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.BaseAdapter
import android.widget.CheckBox
import androidx.fragment.app.FragmentManager
import app.dialog3.UnsupportedFunctionDialogFragment
import app.printer.ui.FunctionItemClickHandler
import settings.SecurePrefs
import app.ui.handlers.ActionExtraFunction
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CpcNavigationActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.HomeCustomizeActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

class ActionClickListener(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val target = owner
        when (kind) {
            0 -> {
                val activity = target as EulaActivity
                // Mode 0 is MODE_PRIVATE. apply() updates the in-memory preferences at once and
                // writes to disk asynchronously, so onEulaAccepted already sees the flag as set.
                activity.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2026.10", true).apply()
                activity.onEulaAccepted()
                return
            }
            1 -> {
                val activity = target as AppSettingsActivity
                // Throws if the activity holds no dialog, so this kind must only be used for
                // clicks inside that dialog.
                val dialog: Dialog = activity.dialog!!
                val string: String
                val s: String
                // The checkbox picks both the list label and the stored value: checked gives
                // text_039 and "1", unchecked gives the plain text and "0".
                if (dialog.findViewById<CheckBox>(R.id.action_click_listener_on_click)!!.isChecked) {
                    string = activity.getString(R.string.action_click_listener_text_039)
                    s = "1"
                } else {
                    string = activity.getString(R.string.action_click_listener_text)
                    s = "0"
                }
                SecurePrefs.putSecureString("appolonFaxAddressCheck", s)
                dialog.dismiss()
                val listAdapter = activity.settingListAdapter
                // Replaces the label of the fax-check row in place. Without notifyDataSetChanged
                // below, the list would keep showing the old label.
                listAdapter[activity.faxCheckIndex] = string
                val adapter: BaseAdapter = activity.settingListAdapter
                adapter.notifyDataSetChanged()
                return
            }
            2 -> {
                val activity = target as HomeCustomizeActivity
                HomeCustomizeActivity.CustomizeReturnDialog().show(activity.supportFragmentManager, "tag_dialog_customize_return")
                return
            }
            3 -> {
                val activity: PrinterConnectActivity = target as PrinterFunctionMenuActivity
                val intent = Intent(activity, CpcNavigationActivity::class.java)
                intent.putExtra("SCREEN_ID", "printerDetail")
                activity.startActivity(intent)
                return
            }
            else -> {
                val handler = target as FunctionItemClickHandler
                val dialog = UnsupportedFunctionDialogFragment()
                val supportFragmentManager: FragmentManager = handler.activity.supportFragmentManager
                // An ActionExtraFunction of kind 2, built on the same handler, is passed as the
                // action for showIfSupported.
                dialog.showIfSupported(supportFragmentManager, ActionExtraFunction(handler, 2))
                return
            }
        }
    }
}
