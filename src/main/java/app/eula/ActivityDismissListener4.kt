/*
 * Returns the EULA activity to its tabs each time the watched dialog closes, for any reason.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class ActivityDismissListener4(private val activity: EulaActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.returnToTabs()
    }
}
