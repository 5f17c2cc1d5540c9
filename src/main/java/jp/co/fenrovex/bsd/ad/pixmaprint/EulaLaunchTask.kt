/*
 * Runs once the launch is ready: it closes any dialog still held by the shared launch state, then,
 * unless the launch was cancelled, builds the print intent on the activity from the pending images
 * and the current duplex, scheme and display settings. If only part of the items was selected, it
 * shows a dismiss dialog whose listener gets this task and the activity; otherwise it calls
 * dispatchResult directly. dispatchResult stores the result on the activity and moves to the next
 * screen or finishes.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint

import android.content.Intent
import app.dialog3.DialogUtils
import app.eula.ModeNavigationListener
import app.exif.ImageData
import app.print.intent.PrintIntentHelper

internal class EulaLaunchTask(
    private val state: EulaActivity.LaunchState,
    private val activity: EulaActivity,
    private val pendingItems: ArrayList<ImageData>,
) : Runnable {

    override fun run() {

        val s = state
        val b = activity

        try {
            // The dialog is closed and cleared before the cancelled check, so even a cancelled
            // launch leaves no dialog open.
            val dialog = s.dialog
            if (dialog != null) {
                DialogUtils.dismissSafely(dialog)
                s.dialog = null
            }

            if (s.cancelled) {
                return
            }

            b.mIntentSetting = PrintIntentHelper.copyIntent(b.intent)
            // Each parameter group is read from mIntentSetting, changed, and written back with its
            // setter; an edit skipped by the setter would be lost.
            var print = PrintIntentHelper.getPrintParams(b.mIntentSetting)
            print.items = pendingItems
            PrintIntentHelper.setPrintParams(b.mIntentSetting, print)
            var misc = PrintIntentHelper.getMiscParams(b.mIntentSetting)
            misc.rangeEnd = 0
            misc.duplex = b.duplexMode
            var scheme = s.scheme
            misc.paperName = scheme
            // Only this exact scheme string enables fitToPage; a null scheme gives a null
            // paperName and false.
            misc.fitToPage = scheme != null && scheme == "canonij1albumservice://"

            // Display mode 1 forces a single copy whatever the copies value was.
            if (b.displayMode == 1) {
                misc.copies = 1
            }
            PrintIntentHelper.setMiscParams(b.mIntentSetting, misc)

            // 選択数が総数と異なる場合はダイアログを表示する
            if (s.selected.size != s.total) {
                // For example, 3 selected out of 5 shows the dialog, while 5 of 5 dispatches at
                // once.
                var dismissDialog = DialogUtils.createDismissDialog(
                    b,
                    ModeNavigationListener(this, b),
                )
                dismissDialog.show()
            } else {
                dispatchResult(b.mIntentSetting)
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Sets result code 103 and the intent, then, if resumed, calls showNext(false) when no
     * printers exist or showNextWith(printer, false) otherwise; if not resumed, it finishes.
     */
    fun dispatchResult(intent: Intent) {
        val b = activity
        b.resultCode = 103
        b.resultIntent = intent
        val printer = b.printerHolder.selectedPrinter()
        if (b.printerHolder.printers.count() <= 0) {
            if (b.resumed) {
                b.showNext(false)
            } else {
                b.finish()
            }
        } else {
            if (b.resumed) {
                b.showNextWith(printer, false)
            } else {
                b.finish()
            }
        }
    }
}
