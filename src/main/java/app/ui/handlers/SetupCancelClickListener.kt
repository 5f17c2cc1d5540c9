/*
 * Reports -2 to the SetupActivity presenter through onStartResult whenever a pick-up dialog button
 * is clicked, ignoring which one; a missing activity or presenter throws.
 */
package app.ui.handlers

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

/**
 * Pick up dialog click listener.
 */
@Suppress("ClassName")
class SetupCancelClickListener(private val thisArg: SetupActivity.PickUpDialog) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = thisArg.activity as SetupActivity?
        activity!!.presenter!!.onStartResult(-2)
    }
}
