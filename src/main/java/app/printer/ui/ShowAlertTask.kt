package app.printer.ui

import androidx.collection.c_2

/**
 * Passes the enhanced-scan flag on to launchAbpNotUpdate, the counterpart of ShowDialogTask.
 */
class ShowAlertTask(val mController: FunctionItemClickHandler, val mEnhancedScan: Boolean) : Runnable {
    override fun run() {
        val activity = mController.activity
        c_2.d(activity, "activity", activity)
        mController.launchAbpNotUpdate(mEnhancedScan)
    }
}
