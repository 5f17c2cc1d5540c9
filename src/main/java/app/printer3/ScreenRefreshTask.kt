/*
 * Posted runnable that shows the about screen on a ConnectTask listener's view when one exists.
 */
package app.printer3

class ScreenRefreshTask(
    val connectTask: PrinterUpdater.ConnectTask,
) : Runnable {
    override fun run() {
        // The listener must be non-null or the !! throws; a null view is skipped.
        val verificationListener = connectTask.listener!!
        verificationListener.view?.showAbout()
    }
}
