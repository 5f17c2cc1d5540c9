/*
 * Shows the connecting dialog first, then starts the controller's communication thread with the
 * given enhanced-scan flag.
 */
package app.printer.ui

class ResumeReloadTask(val mController: FunctionItemClickHandler, val mEnhancedScan: Boolean) : Runnable {
    override fun run() {
        mController.showConnectingDialog()
        mController.startCommunicationThread(mEnhancedScan)
    }
}
