/*
 * Click listener that chooses one of three actions by mode: run the printer menu's click handling,
 * post null on signal15, or open the about screen from a menu fragment.
 */
package app.ui.handlers

import android.view.View
import app.print.intent.PrintIntentHelper
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AboutActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.MenuFragment

class MultiActionClickListener3(val target: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.mode) {
            0 -> {
                val printerFunctionMenuActivity = this.target as PrinterFunctionMenuActivity
                printerFunctionMenuActivity.handleMenuClick()
            }
            1 -> {
                (this.target as ChatbotSignals).signal15.postValue(null)
            }
            else -> {
                val menuFragment = this.target as MenuFragment
                // Keeps the extras of the current launch intent when opening the about screen
                val aboutIntent = PrintIntentHelper.copyIntent(menuFragment.requireActivity().intent)
                // setClass replaces the copy's target component, so the copied extras go to
                // AboutActivity whatever the original intent pointed at; requireActivity throws if
                // the fragment is detached.
                aboutIntent.setClass(menuFragment.requireActivity(), AboutActivity::class.java)
                menuFragment.startActivity(aboutIntent)
            }
        }
    }
}
