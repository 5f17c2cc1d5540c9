/*
 * On dismissal of the dialog it listens to, the EULA activity goes back to its tabs.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class ActivityDismissListener5(private val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.returnToTabs()
    }
}
