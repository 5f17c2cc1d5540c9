/*
 * Runs one of several unrelated UI or device actions chosen by kind, casting target to the type
 * that action needs. Kind 0 hands a device list to CNMLDeviceManager.trackingDevices, 1 cancels a
 * scheduler's pending task, 2 stops a printer fetch callback, 4 closes a search dialog, and every
 * other kind opens a certificate dialog from a FunctionItemClickHandler.
 */
package app.device.settings

import androidx.fragment.app.DialogFragment
import app.dialog.ConfigDialog
import app.printer.ui.FunctionItemClickHandler
import arc.network.RequestScheduler
import jp.co.fenrovex.android.cnml.device.CNMLDevice
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import app.printer.discovery.PrinterFetcher

/**
 * Nothing checks target against kind when the object is built; a wrong pairing fails with
 * ClassCastException only when run() casts it.
 */
class ActionRunnable(val target: Any, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                CNMLDeviceManager.trackingDevices(target as ArrayList<CNMLDevice>)
            }
            1 -> {
                val scheduler = target as RequestScheduler
                val scheduledTask = scheduler.scheduledTask
                if (scheduledTask != null) {
                    val state = scheduledTask.state
                    // Cancel only a task that is still waiting to run.
                    if (!state.cancelled && !state.finished) {
                        scheduledTask.cancel()
                    }
                }
                // pendingRequest is cleared in every case: no task, a task already finished or
                // cancelled, or one just cancelled.
                scheduler.pendingRequest = null
            }
            2 -> {
                (target as PrinterFetcher.FetchCallable).callback?.onStop()
            }
            4 -> {
                val selectFragment = target as SelectFragment
                val fragment = selectFragment.childFragmentManager.findFragmentByTag("dialog_search")
                if (fragment is DialogFragment) {
                    // dismissAllowingStateLoss does not throw when the fragment's state has
                    // already been saved; a missing or non-dialog fragment is left alone.
                    fragment.dismissAllowingStateLoss()
                }
            }
            else -> {
                val handler = target as FunctionItemClickHandler
                val supportFragmentManager = handler.activity.supportFragmentManager
                // Kind 3 also reaches this branch; the tag lookup keeps a second run from stacking
                // another dialog over one already shown.
                if (supportFragmentManager.findFragmentByTag("APPOLON_SHOW_CHECK_CERTIFICATE_TAG") == null) {
                    ConfigDialog.newWithTitleIds(
                        handler.CertificateDialogListener(handler.currentMode),
                        0,
                        R.string.provide_address_fragment_message_331,
                        R.string.provide_address_fragment_ok,
                        R.string.cancel,
                        R.layout.dialog_provide_address,
                        true
                    ).showDialog(supportFragmentManager, "APPOLON_SHOW_CHECK_CERTIFICATE_TAG")
                }
            }
        }
    }
}
