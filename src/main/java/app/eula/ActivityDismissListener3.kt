/*
 * Whenever the dialog it is attached to is dismissed, the EULA activity is sent back to its tabs.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class ActivityDismissListener3(private val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.returnToTabs()
    }
}
