/*
 * Finishes the activity hosting the ResultDialog on a dialog button click; nothing happens once
 * the dialog has no activity.
 */
package app.ui.handlers

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ReduceInkSmudgesSettingActivity

class FinishActivityDialogListener(val owner: ReduceInkSmudgesSettingActivity.ResultDialog): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        owner.activity?.apply {
            finish()
        }
    }
}
