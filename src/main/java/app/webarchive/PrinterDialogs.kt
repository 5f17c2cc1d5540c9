/*
 * Turns printer-connection events from PrinterConnectTask into dialog changes that run on
 * presenter.mainHandler, keeping each dialog in its own slot of DialogHolder: first for progress,
 * second for the password choice, third for connected, fourth for canceled and fifth for stopped.
 * Each handler that builds a dialog picks its context the same way. It uses the activity itself
 * when that is a PrinterFunctionMenuActivity, else the context of the fragment from
 * findMoreSelectFragment, then from findSelectFragment. Before a slot gets a new dialog, the
 * dialog already in it is dismissed if showing, so repeated events replace dialogs instead of
 * stacking them. Dialog buttons call back into connectTask or RemoteUiController.updateProgress,
 * and the nested Dismiss tasks close and clear slots.
 */
package app.webarchive

import android.content.DialogInterface
import android.view.View
import app.dialog.AlertDialogBuilder
import app.widget.AlertDialogHelper
import app.dialog3.DialogHolder
import app.dialog3.DialogUtils
import app.printer.notify.PrinterSettings
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Implements PrinterConnectTask.PrinterConnectListener to control the printer connection dialogs.
 * Dialogs are built on the activity when it is a PrinterFunctionMenuActivity, otherwise on the
 * context of findMoreSelectFragment() or findSelectFragment() (throws IllegalStateException if neither exists).
 *
 *  onStart():
 *      • Dismiss fifthDialog (posts DismissInfoDialogTask)
 *
 *  onProgress(int progressType):
 *      • Create DialogUtils.createTypedDialog(context, progressType, callback) and show in state firstDialog
 *      • callback: connectTask.cancelAll(), then dismiss and clear firstDialog
 *
 *  onConnected():
 *      • Show AlertDialog (2131887224) with OK (2131887618) calling connectTask.stopWorker(), in state thirdDialog
 *
 *  onDisconnected():
 *      • Post: presenter.activity.dismissCallback.dismiss(null)
 *
 *  onStopped():
 *      • Show AlertDialog (2131887237) with negative button (2131887601) calling connectTask.cancelAll(), in state fifthDialog
 *
 *  onWaitingPassword():
 *      • Setup three‑option dialog (createThreeOptionDialog) with callbacks:
 *          pos: updateProgress(presenter, 2)
 *          neg: updateProgress(presenter, 1)
 *          neu: updateProgress(presenter, 3)
 *      • Show in secondDialog
 *
 *  hasPendingPassword(String pendingName):
 *      • PrinterSettings.getInstance().addHistory("WiFiRemoteUIPasswordSkip", getModelDisplayName(printer)) and initStorage
 *      • presenter.postConnectionResult(presenter.pendingName + pendingName, true)
 *      • return true
 *
 *  onSuccess():
 *      • Post a runnable to dismiss the primary dialog:
 *          – DialogHolder.firstDialog.dismiss()
 *
 *  onCanceled():
 *      • Show AlertDialog (2131887223, OK→connectTask.stopWorker) in fourthDialog
 *
 *  onFailed(int errorCode):
 *      • Switch on errorCode:
 *          0 → post runnable → presenter.postConnectionResult(presenter.deviceName, false)
 *          3, 4 → no‑op
 *          else → throw IllegalStateException("onAuthFailure factor:" + errorCode)
 *
 *  onCleanup():
 *      • Post runnable to dismiss the three‑option dialog:
 *          – DialogHolder.secondDialog.dismiss()
 */
class PrinterDialogs(@JvmField val presenter: RemoteUiController) : PrinterConnectTask.PrinterConnectListener {
    /**
     * Posted instead of run inline so the fifth slot is only touched on the handler's thread, in
     * order with any stopped dialog that onStopped has already queued.
     */
    override fun onStart() {
        presenter.mainHandler.post(DismissInfoDialogTask())
    }

    /**
     * All work happens inside the posted runnable, so presenter.activity and the fragments are
     * looked up when it runs, not when onProgress is called.
     */
    override fun onProgress(type: Int) {
        presenter.mainHandler.post(Runnable {
            val a = presenter.activity
            if (a is PrinterFunctionMenuActivity) {
                // Tapping the dialog action cancels every connect task first, then dismisses and
                // nulls the first slot, so a later DismissPrimaryDialogTask finds nothing and does
                // nothing.
                val callback = object : DialogUtils.DialogCallback {
                    override fun onAction() {
                        presenter.connectTask.cancelAll()
                        val d = DialogHolder.firstDialog
                        if (d != null) {
                            if (d.isShowing) d.dismiss()
                            DialogHolder.firstDialog = null
                        }
                    }
                }
                // Closes the previous progress dialog before it is overwritten; without this a
                // repeated onProgress would leave the old dialog showing with no reference kept to
                // close it.
                val current = DialogHolder.firstDialog
                if (current != null && current.isShowing) current.dismiss()
                // Whatever createTypedDialog returns is stored, null included, so a null result
                // also empties the slot and nothing is shown.
                val dlg = DialogUtils.createTypedDialog(a, type, callback)
                DialogHolder.firstDialog = dlg
                dlg?.show()
            } else {
                val fragment = RemoteUiController.findMoreSelectFragment(presenter, a)
                // Falls back from the more-select fragment to the select fragment; the second
                // lookup passes presenter.activity again rather than the local copy.
                val frag = fragment ?: RemoteUiController.findSelectFragment(presenter, presenter.activity)
                if (frag != null) {
                    // requireContext throws if the fragment is not attached, which would surface
                    // on the handler thread like the throw below.
                    val ctx = frag.requireContext()
                    val callback = object : DialogUtils.DialogCallback {
                        override fun onAction() {
                            presenter.connectTask.cancelAll()
                            val d = DialogHolder.firstDialog
                            if (d != null) {
                                if (d.isShowing) d.dismiss()
                                DialogHolder.firstDialog = null
                            }
                        }
                    }
                    val current = DialogHolder.firstDialog
                    if (current != null && current.isShowing) current.dismiss()
                    val dlg = DialogUtils.createTypedDialog(ctx, type, callback)
                    DialogHolder.firstDialog = dlg
                    dlg?.show()
                } else {
                    // Thrown inside the posted runnable, so it propagates on the handler's thread
                    // and never reaches the caller of onProgress.
                    throw IllegalStateException("")
                }
            }
        })
    }

    /**
     * Shows a single-button message in the third slot; its OK button stops the connect worker
     * instead of cancelling all tasks.
     */
    override fun onConnected() {
        presenter.mainHandler.post(Runnable {
            val a = presenter.activity
            if (a is PrinterFunctionMenuActivity) {
                val listener = DialogInterface.OnClickListener { _, _ -> presenter.connectTask.stopWorker() }
                // Same replace-before-store rule as the progress slot, applied to the third slot.
                val s = DialogHolder.thirdDialog
                if (s != null && s.isShowing) s.dismiss()
                val dlg = AlertDialogBuilder(a)
                    .setMessage(R.string.printer_dialogs_message_478)
                    .setPositiveButton(R.string.dialog_ok, listener)
                    .create()
                DialogHolder.thirdDialog = dlg
                dlg?.show()
            } else {
                val fragment = RemoteUiController.findMoreSelectFragment(presenter, a)
                val frag = fragment ?: RemoteUiController.findSelectFragment(presenter, presenter.activity)
                if (frag != null) {
                    val ctx = frag.requireContext()
                    val listener = DialogInterface.OnClickListener { _, _ -> presenter.connectTask.stopWorker() }
                    val s = DialogHolder.thirdDialog
                    if (s != null && s.isShowing) s.dismiss()
                    val dlg = AlertDialogBuilder(ctx)
                        .setMessage(R.string.printer_dialogs_message_478)
                        .setPositiveButton(R.string.dialog_ok, listener)
                        .create()
                    DialogHolder.thirdDialog = dlg
                    dlg?.show()
                } else {
                    throw IllegalStateException("")
                }
            }
        })
    }

    /**
     * No context lookup here, so this handler has no IllegalStateException path when neither
     * fragment is found.
     */
    override fun onDisconnected() {
        presenter.mainHandler.post(Runnable {
            presenter.activity.dismissCallback.dismiss(null)
        })
    }

    /**
     * Unlike the other dialogs, this one is an AlertDialogHelper that is stored in the fifth slot
     * first and configured there. Its only button is a negative Cancel that calls cancelAll.
     */
    override fun onStopped() {
        presenter.mainHandler.post(Runnable {
            val a = presenter.activity
            if (a is PrinterFunctionMenuActivity) {
                val listener = DialogInterface.OnClickListener { _, _ -> presenter.connectTask.cancelAll() }
                val fd = DialogHolder.fifthDialog
                if (fd != null && fd.isShowing) fd.dismiss()
                // The slot is assigned before setMessage and setButton, which is why the following
                // lines reach it through the holder with !!.
                DialogHolder.fifthDialog = AlertDialogHelper(a)
                DialogHolder.fifthDialog!!.setMessage(a.getString(R.string.printer_dialogs_message_485))
                DialogHolder.fifthDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, a.getString(R.string.dialog_cancel), listener)
                DialogHolder.fifthDialog!!.show()
            } else {
                val fragment = RemoteUiController.findMoreSelectFragment(presenter, a)
                val frag = fragment ?: RemoteUiController.findSelectFragment(presenter, presenter.activity)
                if (frag != null) {
                    val ctx = frag.requireContext()
                    val listener = DialogInterface.OnClickListener { _, _ -> presenter.connectTask.cancelAll() }
                    val fd = DialogHolder.fifthDialog
                    if (fd != null && fd.isShowing) fd.dismiss()
                    DialogHolder.fifthDialog = AlertDialogHelper(ctx)
                    DialogHolder.fifthDialog!!.setMessage(ctx.getString(R.string.printer_dialogs_message_485))
                    DialogHolder.fifthDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.dialog_cancel), listener)
                    DialogHolder.fifthDialog!!.show()
                } else {
                    throw IllegalStateException("")
                }
            }
        })
    }

    /**
     * Each of the three buttons sends a fixed code to RemoteUiController.updateProgress. For
     * example, the negative button calls updateProgress(presenter, 1). This dialog stays in the
     * second slot until onCleanup posts DismissOptionsDialogTask.
     */
    override fun onWaitingPassword() {
        presenter.mainHandler.post(Runnable {
            val a = presenter.activity
            if (a is PrinterFunctionMenuActivity) {
                val pos = View.OnClickListener { RemoteUiController.updateProgress(presenter, 2) }
                val neg = View.OnClickListener { RemoteUiController.updateProgress(presenter, 1) }
                val neu = View.OnClickListener { RemoteUiController.updateProgress(presenter, 3) }
                val s = DialogHolder.secondDialog
                if (s != null && s.isShowing) s.dismiss()
                // The result may be null, as the dlg?.show() below allows; a null result leaves
                // the second slot empty.
                val dlg = DialogUtils.createChoiceDialog(a, pos, neg, neu)
                DialogHolder.secondDialog = dlg
                dlg?.show()
            } else {
                val fragment = RemoteUiController.findMoreSelectFragment(presenter, a)
                val frag = fragment ?: RemoteUiController.findSelectFragment(presenter, presenter.activity)
                if (frag != null) {
                    val ctx = frag.requireContext()
                    val pos = View.OnClickListener { RemoteUiController.updateProgress(presenter, 2) }
                    val neg = View.OnClickListener { RemoteUiController.updateProgress(presenter, 1) }
                    val neu = View.OnClickListener { RemoteUiController.updateProgress(presenter, 3) }
                    val s = DialogHolder.secondDialog
                    if (s != null && s.isShowing) s.dismiss()
                    val dlg = DialogUtils.createChoiceDialog(ctx, pos, neg, neu)
                    DialogHolder.secondDialog = dlg
                    dlg?.show()
                } else {
                    throw IllegalStateException("")
                }
            }
        })
    }

    /**
     * Runs on the caller's thread, not posted. It records a history entry under the fixed key with
     * the printer's model display name, calls initStorage, then posts a success result whose name
     * is presenter.pendingName joined with the argument. It returns true on every path that does
     * not throw.
     */
    override fun hasPendingPassword(pendingName: String): Boolean {
        val ps = PrinterSettings.getInstance()
        ps.addHistory(1, "WiFiRemoteUIPasswordSkip", PrinterSettings.getModelDisplayName(presenter.printer))
        ps.initStorage()
        presenter.postConnectionResult(presenter.pendingName + pendingName, true)
        return true
    }

    /**
     * Closes the progress dialog from the first slot on the handler thread once the connection
     * succeeds.
     */
    override fun onSuccess() {
        presenter.mainHandler.post(DismissPrimaryDialogTask())
    }

    /**
     * Mirrors onConnected, but uses the fourth slot and a different message; OK again calls
     * stopWorker.
     */
    override fun onCanceled() {
        presenter.mainHandler.post(Runnable {
            val a = presenter.activity
            if (a is PrinterFunctionMenuActivity) {
                val listener = DialogInterface.OnClickListener { _, _ -> presenter.connectTask.stopWorker() }
                val f4 = DialogHolder.fourthDialog
                if (f4 != null && f4.isShowing) f4.dismiss()
                val dlg = AlertDialogBuilder(a)
                    .setMessage(R.string.printer_dialogs_message)
                    .setPositiveButton(R.string.dialog_ok, listener)
                    .create()
                DialogHolder.fourthDialog = dlg
                dlg?.show()
            } else {
                val fragment = RemoteUiController.findMoreSelectFragment(presenter, a)
                val frag = fragment ?: RemoteUiController.findSelectFragment(presenter, presenter.activity)
                if (frag != null) {
                    val ctx = frag.requireContext()
                    val listener = DialogInterface.OnClickListener { _, _ -> presenter.connectTask.stopWorker() }
                    val f4 = DialogHolder.fourthDialog
                    if (f4 != null && f4.isShowing) f4.dismiss()
                    val dlg = AlertDialogBuilder(ctx)
                        .setMessage(R.string.printer_dialogs_message)
                        .setPositiveButton(R.string.dialog_ok, listener)
                        .create()
                    DialogHolder.fourthDialog = dlg
                    dlg?.show()
                } else {
                    throw IllegalStateException("")
                }
            }
        })
    }

    /**
     * Only code 0 posts anything: a failed result carrying presenter.deviceName. Codes 3 and 4 are
     * ignored. Any other code throws right away on the caller's thread; for example, onFailed(7)
     * throws "onAuthFailure factor:7".
     */
    override fun onFailed(error: Int) {
        when (error) {
            0 -> {
                presenter.mainHandler.post(Runnable {
                    presenter.postConnectionResult(presenter.deviceName, false)
                })
            }
            3, 4 -> {}
            else -> {
                throw IllegalStateException("onAuthFailure factor:$error")
            }
        }
    }

    /**
     * Closes the password-choice dialog that onWaitingPassword put in the second slot.
     */
    override fun onCleanup() {
        presenter.mainHandler.post(DismissOptionsDialogTask())
    }

    /**
     * All three tasks follow one rule: dismiss only if the dialog is showing, but clear the slot
     * whenever it is non-null, so a dialog the user already closed is released too. Running on an
     * empty slot is a no-op. This one serves onStart for the fifth slot.
     */
    class DismissInfoDialogTask : Runnable {
        override fun run() {
            val d = DialogHolder.fifthDialog
            if (d != null) {
                if (d.isShowing) d.dismiss()
                DialogHolder.fifthDialog = null
            }
        }
    }

    /**
     * Used by onCleanup for the second slot.
     */
    class DismissOptionsDialogTask : Runnable {
        override fun run() {
            val sd = DialogHolder.secondDialog
            if (sd != null) {
                if (sd.isShowing) sd.dismiss()
                DialogHolder.secondDialog = null
            }
        }
    }

    /**
     * Used by onSuccess for the first slot, the same slot the progress dialog's own action clears.
     */
    class DismissPrimaryDialogTask : Runnable {
        override fun run() {
            val fd = DialogHolder.firstDialog
            if (fd != null) {
                if (fd.isShowing) fd.dismiss()
                DialogHolder.firstDialog = null
            }
        }
    }
}
