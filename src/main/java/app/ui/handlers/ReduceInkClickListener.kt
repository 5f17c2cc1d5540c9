/*
 * Handles a click by kind, either applying reduce ink smudges setting 4 on the settings activity
 * or posting an empty signal20 event on ChatbotSignals. postValue delivers the event to observers
 * later, on the main thread.
 */
package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity

class ReduceInkClickListener(val target: Any, val kind: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind){
            0 ->{
                val activity = target as ReduceInkSmudgesSettingActivity
                activity.setReduceInkSmudgesSettings(4)
            }
            else ->{
                val signals = target as ChatbotSignals
                signals.signal20.postValue(null)
            }
        }
    }
}
