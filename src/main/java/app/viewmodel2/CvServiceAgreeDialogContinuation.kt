/*
 * Starts the agreement-sending task for the CV service agreement dialog on a separate thread. The
 * task is built from the printer extension, the view model's preferences and printer manager, and
 * the given MidaNixListener. run returns as soon as the thread starts, so code after it cannot
 * assume the task has finished.
 */
package app.viewmodel2

import app.agreement.SendWhenExecutionTask
import jp.co.fenrovex.bsd.ad.sdk.extension.printer.IjCsPrinterExtension
import app.webarchive.BackgroundTaskRunner

class CvServiceAgreeDialogContinuation(
    private val printerExtension: IjCsPrinterExtension,
    private val viewModel: PrinterFunctionViewModel,
    private val listener: MidaNixListener,
) {

    fun run() {
        synchronized(Any()) {
            BackgroundTaskRunner.TaskThread(
                SendWhenExecutionTask(
                    printerExtension,
                    viewModel.preferences,
                    viewModel.printerManagerService,
                    listener,
                    false,
                    true,
                ),
            ).start()
        }
    }
}
