/*
 * Dialog button listener that ignores which button was pressed. Kind 0 reports -1 to the
 * SetupActivity presenter through the PickUpDialog's host activity, and other kinds post null to
 * signal40.
 */
package app.ui.handlers

import android.content.DialogInterface

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import app.viewmodel2.ChatbotSignals

class DialogButtonListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) {
            val pickUpDialog = target as SetupActivity.PickUpDialog
            val activity = pickUpDialog.activity as SetupActivity
            activity.presenter!!.onStartResult(-1)
            return
        }
        val signals = target as ChatbotSignals
        signals.signal40.postValue(null)
    }
}
