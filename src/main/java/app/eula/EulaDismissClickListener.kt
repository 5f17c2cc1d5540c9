/*
 * Same steps as EulaCancelClickListener: any click on the dialog drops the pending intent and
 * reports that no activity was found.
 */
package app.eula

import android.content.DialogInterface
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class EulaDismissClickListener(
    private val activity: EulaActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.pendingIntent = null
        activity.showActivityNotFound()
    }
}
