/*
 * Reopens PrinterFunctionMenuActivity when a dialog is dismissed.
 */
package app.eula

import android.content.DialogInterface
import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

class RestartOnDismissListener(val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing PrinterFunctionMenuActivity in the task
        // by closing the activities above it.
        activity.startActivity(Intent(activity, PrinterFunctionMenuActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
