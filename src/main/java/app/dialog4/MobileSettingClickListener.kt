/*
 * Handles a click in one of two ways chosen by kind. A kind of 0 posts null to signal09 of a
 * ChatbotSignals. Any other value records a usage entry for the current printer and then opens
 * OSSettingActivity from the menu fragment.
 */
package app.dialog4

import android.view.View
import app.print.intent.PrintIntentHelper
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.OSSettingActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ToolbarActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment
import app.printer.notify.PrinterSettings
import app.viewmodel2.ChatbotSignals

class MobileSettingClickListener(@JvmField val targetHolder: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> (targetHolder as ChatbotSignals).signal09.postValue(null)

            else -> {
                val menuFragment = targetHolder as MenuFragment
                val activity = menuFragment.requireActivity()
                // The hosting activity must be a ToolbarActivity, because the current printer is
                // read from its printerManager.
                val printer = (activity as ToolbarActivity).printerManager.currentPrinter
                val usageTracker = PrinterSettings.getInstance()
                // The history entry is labelled with the current printer's model display name, and
                // initStorage runs only after the entry is added.
                usageTracker.addHistory(1, "ShowTopMobileDeviceSetting", PrinterSettings.getModelDisplayName(printer))
                usageTracker.initStorage()
                val intent = menuFragment.requireActivity().intent
                // The new intent is built from the activity's own intent and then given
                // OSSettingActivity as its target class.
                val settingIntent = PrintIntentHelper.copyIntent(intent)
                settingIntent.setClass(menuFragment.requireActivity(), OSSettingActivity::class.java)
                menuFragment.startActivity(settingIntent)
            }
        }
    }
}
