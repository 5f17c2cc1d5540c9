/*
 * Handles a dialog button. Type 0 reports BUTTON_POSITIVE to the SetupActivity presenter of a
 * ConfirmCancelDialog, whichever button was pressed. Any other type posts dismissEvent on a
 * SevenTextViewModel.
 */
package app.ui.handlers

import android.content.DialogInterface
import app.viewmodel2.SevenTextViewModel
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity

/**
 * Action Click Listener.
 */
@Suppress("ClassName")
class SetupActionClickListener(
    private val thisArg: Any,
    type: Int
) : DialogInterface.OnClickListener {
    /** Click Type.  */
    private val clickType: Int = type
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (clickType) {
            0 -> {
                // Throws if the dialog has no activity or the activity has no presenter.
                val activity =
                    (thisArg as SetupActivity.ConfirmCancelDialog).activity as SetupActivity?
                activity!!.presenter!!.onResultRequested(DialogInterface.BUTTON_POSITIVE)
            }

            else -> {
                (thisArg as SevenTextViewModel).dismissEvent.postValue(null)
            }
        }
    }
}
