/*
 * Shows a non-cancelable message whose only OK button finishes the host activity through
 * FinishActivityListener. The string resource id travels in the fragment arguments under
 * "messageId", written by the secondary constructor and read back in onCreateDialog. If building
 * fails, it dismisses itself and returns the base dialog.
 */
package app.dialog3

import jp.co.fenrovex.bsd.ad.pixmaprint.R
import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import app.dialog.AlertDialogBuilder
import app.printer.select2.BaseDialogFragment

public class FinishMessageDialog() : BaseDialogFragment() {
    /**
     * The id is kept in arguments rather than a field because the framework restores arguments
     * when it recreates the fragment through the no-argument constructor.
     */
    public constructor(@StringRes messageId: Int) : this() { arguments = Bundle().apply { putInt("messageId", messageId) } }
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Turning off cancel means the user can only leave through OK, which also ends the
        // activity.
        isCancelable = false
        try {
            return AlertDialogBuilder(context)
                .setMessage(requireArguments().getInt("messageId"))
                .setPositiveButton(R.string.ok_button, FinishActivityListener(this))
                .create()
        } catch (e: Exception) {
            dismiss()
            return super.onCreateDialog(savedInstanceState)
        }
    }
}
