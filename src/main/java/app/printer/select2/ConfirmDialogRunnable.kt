/*
 * Code 0 shows the fragment's retry wait dialog. Any other code shows a ConfirmDialogFragment2
 * built from the mac_doesnt_match strings, which reads its texts from arguments. That dialog's
 * answer comes back through the fragment's child fragment manager under "confirm_dialog_result" to
 * a CallbackAdapter wrapping the fragment.
 */
package app.printer.select2

import androidx.core.os.bundleOf
import app.dialog3.ConfirmDialogFragment2
import app.presenter.CallbackAdapter
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Shows the retry confirmation dialogs based on the provided action.
 */
class ConfirmDialogRunnable(
    private val fragment: SelectFragment,
    private val actionType: Int
) : Runnable {

    override fun run() {
        when (actionType) {
            ACTION_SHOW_RETRY_WAIT_DIALOG -> {
                val waitDialog = fragment.retryWaitDialog
                // The wait dialog is shown only if the fragment already built it, so a null field
                // makes this code a no-op.
                if (waitDialog != null) {
                    waitDialog.show()
                }
            }

            else -> {
                // The mac_doesnt_match_1 text fills the format string and also labels the positive
                // button, so the message and the button show the same wording.
                val message = String.format(
                    fragment.getString(R.string.mac_doesnt_match_format),
                    fragment.getString(R.string.mac_doesnt_match_1)
                )
                val positive = fragment.getString(R.string.mac_doesnt_match_1)
                val negative = fragment.getString(R.string.btn_cancel)
                val dialog = ConfirmDialogFragment2()
                dialog.arguments = bundleOf(
                    Pair("message", message),
                    Pair("positive", positive),
                    Pair("negative", negative)
                )
                dialog.show(fragment.childFragmentManager, "dialog_confirm")
                // The lifecycle owner for the result listener is the parent fragment when there is
                // one, otherwise the activity. The listener is removed when that owner is
                // destroyed.
                val owner = if (fragment.parentFragment == null) {
                    fragment.requireActivity()
                } else {
                    fragment.requireParentFragment()
                }
                fragment.childFragmentManager.setFragmentResultListener(
                    "confirm_dialog_result",
                    owner,
                    CallbackAdapter(fragment)
                )
            }
        }
    }

    companion object {
        /**
         * Show the retry wait dialog (if available).
         */
        private const val ACTION_SHOW_RETRY_WAIT_DIALOG = 0
    }
}
