package app.ui.handlers

import android.content.Intent
import android.view.View
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity

/**
 * Click listener for menu item.
 */
class MenuClickListener(private val target: Any, private val type: Int) : View.OnClickListener {

    /**
     * Type 0 opens the ink smudge reduction settings screen; any other type posts signal26 on
     * the ChatbotSignals target.
     */
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val activity = target as PrinterFunctionMenuActivity
                val intent = Intent(activity, ReduceInkSmudgesSettingActivity::class.java)
                activity.startActivity(intent)
            }

            else -> {
                (target as ChatbotSignals).signal26.postValue(null)
            }
        }
    }
}
