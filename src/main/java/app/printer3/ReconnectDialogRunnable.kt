/*
 * Picks an action by kind: kind 0 shows the preview of a ConnectTask's presenter, kind 1 cancels a
 * Job, and any other kind replaces a SelectFragment's reconnect dialog with a SetupInfoDialog
 * carrying the serial bytes, setup type and AP-info result.
 */
package app.printer3

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.Job
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * kind 0 expects a PrinterUpdater.ConnectTask, 1 a Job, any other value a SelectFragment.
 */
class ReconnectDialogRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val task = target as PrinterUpdater.ConnectTask
                val presenter = task.listener!!
                if (presenter.view != null) {
                    presenter.state = 1
                    presenter.view!!.showPreview()
                }
            }
            1 -> {
                (target as Job?)?.cancel()
            }
            else -> {
                val fragment = target as SelectFragment
                try {
                    // Any dialog already under this tag is dismissed first, so the new one takes
                    // its place instead of stacking on top of it.
                    val existing = fragment.childFragmentManager
                        .findFragmentByTag("dialog_cls_ap_reconnect")
                    if (existing is DialogFragment) {
                        (existing as DialogFragment).dismissAllowingStateLoss()
                    }
                    val bytes = fragment.printerSerialBytes
                    val type = fragment.setupType
                    val success = fragment.sentApInfoSuccess
                    val dialog = SelectFragment.SetupInfoDialog()
                    val bundle = Bundle()
                    bundle.putByteArray("pref_printer_serial_byte_array", bytes)
                    bundle.putInt("pref_setup_type", type)
                    bundle.putBoolean("pref_success_sent_apinfo_for_printer", success)
                    dialog.arguments = bundle
                    dialog.show(fragment.childFragmentManager, "dialog_cls_ap_reconnect")
                } catch (e: IllegalStateException) {
                }
            }
        }
    }
}
