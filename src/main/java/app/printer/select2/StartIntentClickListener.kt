/*
 * Clears dialogPending before starting the given intent, so the flag is cleared even when no
 * activity can handle the intent.
 */
package app.printer.select2

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Starts the provided [intent] when the user confirms.
 */
class StartIntentClickListener(
    private val fragment: SelectFragment,
    private val intent: Intent
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.dialogPending = false
        // If no activity can handle the intent, the ActivityNotFoundException is swallowed and the
        // click does nothing further.
        try {
            fragment.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }
}
