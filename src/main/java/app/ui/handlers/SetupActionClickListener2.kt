/*
 * Click listener that, by mode, either tells the setup presenter the execution mode changed to 0
 * with false, or posts null on signal28.
 */
package app.ui.handlers

import android.view.View
import app.viewmodel2.ChatbotSignals
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

class SetupActionClickListener2(val target: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.mode) {
            // The !! throws if the dialog is detached or the presenter is unset.
            0 -> {
                val connectionTypeDialog = this.target as SetupActivity.ConnectionTypeDialog
                (connectionTypeDialog.activity as SetupActivity?)!!.presenter!!.onExecutionModeChanged(0, false)
            }
            else -> {
                (this.target as ChatbotSignals).signal28.postValue(null)
            }
        }
    }
}
