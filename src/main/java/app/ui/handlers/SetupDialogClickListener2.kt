/*
 * Dialog button handler: kind 0 reports BUTTON_NEGATIVE to the setup presenter whatever button was
 * pressed, since which is ignored; any other kind posts a login event.
 */
package app.ui.handlers

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import app.viewmodel2.EventViewModel2

class SetupDialogClickListener2(private val owner: Any, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                val fragment = owner as SetupActivity.SetupChoiceDialog
                // Throws if the fragment is detached or the presenter is null.
                val activity = fragment.activity as SetupActivity?
                activity!!.presenter!!.onDialogResult(DialogInterface.BUTTON_NEGATIVE)
            }
            else -> (owner as EventViewModel2).loginEventMutable.postValue(null)
        }
    }
}
