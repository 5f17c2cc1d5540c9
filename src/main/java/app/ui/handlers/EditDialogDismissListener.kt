/*
 * On dismissal of any dialog, passes the settings activity's current edit dialog and a resource id
 * to selectAllAndShowKeyboard.
 */
package app.ui.handlers

import android.app.AlertDialog
import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AppSettingsActivity

class EditDialogDismissListener(val activity: AppSettingsActivity) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        // The !! throws if the activity holds no dialog when the dismissal arrives.
        val editDialog: AlertDialog = activity.dialog!!
        activity.selectAllAndShowKeyboard(editDialog, R.id.edit_dialog_dismiss_listener_on_dismiss)
    }
}
