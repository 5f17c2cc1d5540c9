/*
 * Dialog button handler that takes one of two actions depending on kind. Kind 0 treats target as
 * the view model and cancels a running device search. Any other kind treats target as the function
 * item handler and opens an app details page with a VIEW intent. The target type must match the
 * kind, or the cast throws ClassCastException.
 */
package app.printer.select2

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import app.printer.ui.FunctionItemClickHandler
import app.viewmodel2.SevenTextViewModel
import app.dialog.AlertDialogBuilder
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

class DialogOptionListener(
    private val target: Any,
    private val kind: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val viewModel = target as SevenTextViewModel
                val searchSession = SelectFragment.deviceSearchSession
                if (searchSession != null) {
                    // The listener is cancelled only when a shared search session exists, but
                    // searchCancelEvent is posted either way, so the view model is always
                    // notified.
                    searchSession.listener?.cancel()
                }
                viewModel.searchCancelEvent.postValue(null)
            }

            else -> {
                val listener = target as FunctionItemClickHandler
                val activity = listener.getActivity()
                try {
                    activity.openIntent(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("market://details?id=jp.co.fenrovex.bsd.easyphotoprinteditor")
                        ), "LaunchEPPE"
                    )
                } catch (e: ActivityNotFoundException) {
                    // Fallback when the VIEW intent cannot be resolved: a plain message dialog
                    // whose OK button only closes it.
                    AlertDialogBuilder(activity)
                        .setMessage(R.string.dialog_state_runnable_message)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show()
                }
            }
        }
    }
}
