package app.printer.ui

/**
 * Shows the connecting dialog of [target], then starts its communication.
 */
class DelayedInvoker(
    val target: FunctionItemClickHandler,
    val closeableConnection: Boolean
) : Runnable {
    override fun run() {
        target.showConnectingDialog()
        target.startCommunicationThread(closeableConnection)
    }

}
