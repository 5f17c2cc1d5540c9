/*
 * Runnable that dispatches on index and casts value to match it. Index 0 reports a ConnectTask's
 * printer to its non-null listener, 1 marks a FullyDrawnReporter as reported, and any other index
 * invokes a no-argument function.
 */
package app.printer3

import androidx.activity.FullyDrawnReporter

class DrawnCallbackTask(
    val index: Int,
    val value: Any,
) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val connectTask = value as PrinterUpdater.ConnectTask
                val verificationListener = connectTask.listener!!
                verificationListener.onPrinterConnected(connectTask.printer)
            }
            1 -> {
                val fullyDrawnReporter = value as FullyDrawnReporter
                fullyDrawnReporter.fullyDrawnReported()
            }
            else -> {
                val function = value as () -> Any?
                function.invoke()
            }
        }
    }
}
