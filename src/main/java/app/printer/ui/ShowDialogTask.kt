package app.printer.ui

import androidx.collection.c_2

/**
 * Passes the enhanced-scan flag on to launchAbpUpdate, the counterpart of ShowAlertTask.
 */
class ShowDialogTask(val mController: FunctionItemClickHandler, val mEnhancedScan: Boolean) : Runnable {
    override fun run() {
        val activity = mController.activity
        c_2.d(activity, "activity", activity)
        mController.launchAbpUpdate(mEnhancedScan)
    }
}
