/*
 * Sends the EULA activity back to its tabs whenever the dialog this listens to is dismissed.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class ActivityDismissListener(private val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.returnToTabs()
    }
}
