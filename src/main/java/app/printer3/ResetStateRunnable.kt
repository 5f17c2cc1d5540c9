/*
 * Puts a ConnectTask's presenter in state 1 and shows the update view, but only while a view is
 * attached.
 */
package app.printer3

class ResetStateRunnable(val outer: PrinterUpdater.ConnectTask) : Runnable {
    override fun run() {
        val task = outer
        val presenter = task.listener!!
        if (presenter.view != null) {
            presenter.state = 1
            presenter.view!!.showUpdate()
        }
    }
}
