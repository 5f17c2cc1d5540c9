/*
 * Dialog click handler that drops the activity's pendingIntent and starts the intent it was built
 * with.
 */
package app.eula

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

class EulaIntentClickListener(
    private val activity: EulaActivity,
    private val intent: Intent,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Cleared before the start, so the pending intent is gone even when starting fails.
        activity.pendingIntent = null
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no activity handles the intent, this ends the same way as the cancel and
            // dismiss listeners.
            activity.showActivityNotFound()
        }
    }
}
