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
        // Mode 2: help of the smart getting-start toolbar, the notes of the ink set shown.
        if (mode == 2) {
            val fragment = target as jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.SmartGettingStartFragment
            jp.co.fenrovex.bsd.ad.pixmaprint.view.velvanex.dialog.SmartGettingStartNotesDialogFragment()
                .show(fragment.parentFragmentManager, "dialog_velvanex_notes")
        }
    }
}
