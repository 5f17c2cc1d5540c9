/*
 * Passes the controller's activity to ValueChecks.checkNotNull, then calls launchAbpUpdate with
 * the given enhanced-scan flag.
 */
package app.printer.ui

import androidx.collection.ValueChecks

class ShowDialogTask(val mController: FunctionItemClickHandler, val mEnhancedScan: Boolean) : Runnable {
    override fun run() {
        val activity = mController.activity
        ValueChecks.checkNotNull(activity, "activity", activity)
        mController.launchAbpUpdate(mEnhancedScan)
    }
}
