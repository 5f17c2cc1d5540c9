/*
 * Puts the SetupActivity owning a notice dialog into setup mode 3 on any button click; a dialog
 * without an activity throws at the !!.
 */
package app.ui.handlers

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

/**
 * NoticeDialog Click Listener.
 */
class SetupPageClickListener(private val thisArg: SetupActivity.NoticeDialog) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = thisArg.activity as SetupActivity?
        activity!!.setSetupMode(3)
    }
}
