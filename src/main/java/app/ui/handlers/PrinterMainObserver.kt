/*
 * Observes the printer main screen's one-shot UI events and turns each one into a dialog, a
 * delayed runnable or an activity callback on PrinterMainActivity. Each Event wrapper is handled
 * at most once: the first onChanged marks it consumed, and any later delivery of the same wrapper
 * yields null and matches no branch. The Warning and Notice branches share the "dialog_confirm"
 * tag and the "confirm_dialog_result" request key. Each registers its own result listener, so the
 * most recent registration decides what a confirmation does.
 */
package app.ui.handlers

import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.analytics.AnalyticsLogger
import app.dialog3.ConfirmDialogFragment2
import app.dialog3.DialogRunnable
import app.dialog.AlertDialogBuilder
import app.viewmodel2.PrinterMainViewModel.Event
import app.viewmodel2.PrinterMainViewModel.UiEvent
import com.google.firebase.inappmessaging.internal.GenuineInkConfirmResultListener
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity

class PrinterMainObserver(
    private val activity: PrinterMainActivity,
) : Observer<Event<UiEvent>> {

    override fun onChanged(event: Event<UiEvent>) {
        val message = if (event.consumed) {
            null
        } else {
            event.consumed = true
            event.value
        }

        if (message is UiEvent.Checking) {
            // DialogRunnable(activity, 0) is run only while no fragment tagged "dialog" exists, so
            // repeated Checking events do not post it again.
            val scanning = activity.supportFragmentManager.findFragmentByTag("dialog")
            if (scanning == null) {
                activity.runOnUiThread(DialogRunnable(activity, 0))
            }
        }

        if (message is UiEvent.Reset) {
            // ActivityUiRunnable runs on the main looper 100 ms later, not inline during this
            // callback.
            Handler(Looper.getMainLooper()).postDelayed(
                ActivityUiRunnable(activity),
                100,
            )
        }

        if (message is UiEvent.Warning) {
            AnalyticsLogger.logScreenView("MidaNixGenuineInkUnavailableConfirmation")
            // The continue label is substituted into the message, so the text names the same
            // button shown as positive below.
            val title = String.format(
                activity.getString(R.string.notice_button_epson_ink),
                activity.getString(R.string.notice_button_continue_with_genuine_ink),
            )
            val confirm = activity.getString(R.string.notice_button_continue_with_genuine_ink)
            val cancel = activity.getString(R.string.notice_button_no)

            ConfirmDialogFragment2().run {
                arguments = bundleOf("message" to title, "positive" to confirm, "negative" to cancel)
                show(this@PrinterMainObserver.activity.supportFragmentManager, "dialog_confirm")
            }

            // Registering on the same key with the activity as lifecycle owner replaces any
            // earlier listener for "confirm_dialog_result", so this confirmation's result goes to
            // GenuineInkConfirmResultListener.
            activity.supportFragmentManager.setFragmentResultListener(
                "confirm_dialog_result",
                activity,
                GenuineInkConfirmResultListener(activity),
            )
        }

        if (message is UiEvent.Notice) {
            AnalyticsLogger.logScreenView("MidaNixCpcRegistrationUnavailableConfirmation")
            // activity.printer may be null, in which case null is passed as the model name
            // argument.
            val title = String.format(
                activity.getString(R.string.midanix_print_disable_printer),
                activity.printer?.modelName,
                activity.getString(R.string.midanix_print_disable_start),
            )
            val confirm = activity.getString(R.string.printer_main_observer_confirm)
            val cancel = activity.getString(R.string.notice_button_no)

            ConfirmDialogFragment2().run {
                arguments = bundleOf("message" to title, "positive" to confirm, "negative" to cancel)
                show(this@PrinterMainObserver.activity.supportFragmentManager, "dialog_confirm")
            }

            // This uses the same request key as the Warning branch, but routes the result to
            // PhotoSelectResultHandler instead.
            activity.supportFragmentManager.setFragmentResultListener(
                "confirm_dialog_result",
                activity,
                PhotoSelectResultHandler(activity),
            )
        }

        // Error, Blocked, Retry and Unavailable each show a one-button alert with a fixed message,
        // and OK only dismisses it.
        if (message is UiEvent.Error) {
            AlertDialogBuilder(activity)
                .setMessage(R.string.notice_midanix_use_cannot_printer)
                .setPositiveButton(R.string.dialog_ok, null)
                .create()
                .show()
        }

        if (message is UiEvent.Blocked) {
            AlertDialogBuilder(activity)
                .setMessage(R.string.notice_scanner_use_cannot_cloud_scanner)
                .setPositiveButton(R.string.dialog_ok, null)
                .create()
                .show()
        }

        if (message is UiEvent.Retry) {
            // The title string is substituted into the copy job alert body.
            val copyJob = String.format(
                activity.getString(R.string.copyjob_alert_body),
                activity.getString(R.string.notice_title_midanix),
            )
            AlertDialogBuilder(activity)
                .setMessage(copyJob)
                .setPositiveButton(R.string.dialog_ok, null)
                .create()
                .show()
        }

        if (message is UiEvent.Unavailable) {
            AlertDialogBuilder(activity)
                .setMessage(R.string.notice_scanner_hidden)
                .setPositiveButton(R.string.dialog_ok, null)
                .create()
                .show()
        }

        // Success shows nothing here and is handed to the activity.
        if (message is UiEvent.Success) {
            activity.onSuccessEvent()
        }
    }
}
