package app.printer.dialog

import android.app.Dialog
import android.os.Bundle
import app.dialog.AlertDialogBuilder
import app.printer.select2.NonCancelableDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/** Shown by the printer select screen after the printer's activation check. */
class CheckActivationFailureDialog : NonCancelableDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialogBuilder(requireContext())
            .setMessage(R.string.check_activation_failure_message)
            .setPositiveButton(R.string.close, null)
            .create()
}
