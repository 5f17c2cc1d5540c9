/*
 * Reports the enabled flag from a wireless select dialog to the SetupActivity presenter:
 * onDialogResult gets -2 when enabled is true and -1 when false, whichever button was pressed.
 */
package app.ui.handlers

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

/**
 * Wireless Select Dialog Click Listener.
 */
@Suppress("ClassName")
class SetupDialogClickListener(
    private val thisArg: SetupActivity.WirelessSelectDialog,
    private val enabled: Boolean
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = thisArg.activity as SetupActivity?
        activity!!.presenter!!.onDialogResult(if (enabled) -2 else -1)
    }
}
