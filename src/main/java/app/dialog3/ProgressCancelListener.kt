/*
 * Negative-button handler that sets a fragment result with canceled=true under
 * "CommonCancelableProgressDialog_cancel" on the owner's parent fragment manager. This code
 * doesn't dismiss anything itself.
 */
package app.dialog3

import android.content.DialogInterface
import android.os.Bundle

class ProgressCancelListener(
    private val owner: CancelableProgressDialogFragment,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val fragmentManager = owner.parentFragmentManager
        fragmentManager.setFragmentResult("CommonCancelableProgressDialog_cancel", Bundle().apply {
            putBoolean("canceled", true)
        })
    }
}
