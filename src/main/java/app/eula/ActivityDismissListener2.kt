/*
 * Returns the EULA activity to its tabs when the watched dialog is dismissed, however it closed.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class ActivityDismissListener2(private val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.returnToTabs()
    }
}
