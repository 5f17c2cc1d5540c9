/*
 * Passes the controller's activity to ValueChecks.checkNotNull, then calls launchAbpNotUpdate with
 * the given enhanced-scan flag.
 */
package app.printer.ui

import androidx.collection.ValueChecks

class ShowAlertTask(val mController: FunctionItemClickHandler, val mEnhancedScan: Boolean) : Runnable {
    override fun run() {
        val activity = mController.activity
        ValueChecks.checkNotNull(activity, "activity", activity)
        mController.launchAbpNotUpdate(mEnhancedScan)
    }
}
