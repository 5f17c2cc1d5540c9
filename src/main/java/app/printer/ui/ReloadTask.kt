/*
 * Shows the connecting dialog, then starts the controller's communication thread with the given
 * enhanced-scan flag.
 */
package app.printer.ui

class ReloadTask(val mController: FunctionItemClickHandler, val mEnhancedScan: Boolean) : Runnable {
    override fun run() {
        mController.showConnectingDialog()
        mController.startCommunicationThread(mEnhancedScan)
    }
}
