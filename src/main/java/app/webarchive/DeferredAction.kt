/*
 * Bundles one of two deferred actions into a function value, chosen by kind. Kind 0 sets
 * is_pending to 0 on the uri through the archiver's content resolver and returns the number of
 * updated rows. Any other kind runs the callback and then dismisses the dialog, returning Unit.
 * first and second are cast to the types that branch expects, so a mismatch throws
 * ClassCastException when the action is invoked.
 */
package app.webarchive

import android.content.ContentValues
import android.net.Uri
import app.dialog3.PreNotificationPermissionDialogFragment

class DeferredAction(
    private val kind: Int,
    private val first: Any,
    private val second: Any
) : () -> Any {

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                val archiver = first as MhtmlArchiver
                val uri = second as Uri

                // Clearing the pending flag publishes the saved entry
                val clear = ContentValues().apply {
                    put("is_pending", 0)
                }

                archiver.context.contentResolver.update(uri, clear, null, null)
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val onNext = first as () -> Unit
                val dialog = second as PreNotificationPermissionDialogFragment

                onNext.invoke()
                dialog.dismiss()
                Unit
            }
        }
    }
}
