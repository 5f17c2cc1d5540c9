package app.dialog3

import android.app.Dialog
import android.os.Bundle
import app.dialog.AlertDialogBuilder
import app.measurement.RequestBuilder
import app.printer.select2.NonCancelableDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.R

/**
 * Points the user to the craft-content site after printing. Its button runs the ACTION_ID
 * argument ("ACTIVITY_FINISH" or "DISMISS"), or reports to requestBuilder's controller when set.
 */
class NavigateToCpwDialog : NonCancelableDialogFragment() {
    @JvmField var requestBuilder: RequestBuilder? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val tag = arguments?.getString("ACTION_ID") ?: ""
        return AlertDialogBuilder(requireActivity()).setMessage(R.string.navigate_to_cpw_message)
            .setPositiveButton(R.string.ok, DialogButtonClickListener(this, tag)).create()
    }
}
