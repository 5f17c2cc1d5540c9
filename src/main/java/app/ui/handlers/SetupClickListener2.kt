package app.ui.handlers

import android.view.View
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

/**
 * Mode 0: the access-point (printer) choice of the setup connection-type dialog, manual setup
 * of type 1.
 */
class SetupClickListener2(val target: Any, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 0) {
            val connectionTypeDialog = target as SetupActivity.ConnectionTypeDialog
            (connectionTypeDialog.activity as SetupActivity?)!!.presenter!!.onExecutionModeChanged(1, false)
        }
        // Mode 1: cancel of the wrong-password dialog, posted to the search screen.
        if (mode == 1) {
            (target as app.viewmodel2.ChatbotSignals).signal29.postValue(null)
        }
    }
}
