/*
 * Runs a background job that finds a printer on the local network by serial number and, on
 * success, registers it and starts a follow-up task; on failure it posts a runnable chosen by mode
 * to the main thread. startUpdate builds a ConnectTask, keeps it in task and hands it to the
 * runner, so cancelUpdate can flag that task before cancelling the runner. ConnectTask.call
 * requests Wi-Fi, resolves the printer, releases Wi-Fi in the finally block, then branches on
 * state.
 */
package app.printer3

import android.os.Handler
import android.os.Looper
import app.agreement.SendAfterRegistrationTask
import app.analytics.AnalyticsLogger
import app.di2.SettingsComponent
import app.net.NetUtils
import app.prefs.AgreementSettings
import app.printer.discovery.PrinterSearch
import app.printer.select3.PrinterSelectPresenter
import app.printer2.PrinterLocator
import app.printer2.PrinterValidator
import app.tasks3.NetworkHelper
import app.webarchive.BackgroundTaskRunner
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice
import java.util.concurrent.Callable

class PrinterUpdater : BackgroundTaskRunner() {
    var task: ConnectTask? = null

    /**
     * Sets the flag under the task's own monitor so that an InterruptedException caught in call()
     * does not mark the task failed, then cancels the runner.
     */
    @Synchronized
    fun cancelUpdate() {
        task?.let {
            synchronized(it) { it.cancelled = true }
        }
        super.cancel()
    }

    /**
     * Only the newest task is kept in task, so cancelUpdate flags only that one.
     */
    @Synchronized
    fun startUpdate(serialNumber: ByteArray?, listener: PrinterSelectPresenter?, mode: Int) {
        val newTask = ConnectTask(serialNumber, listener, mode)
        task = newTask
        start2(newTask)
    }

    class ConnectTask(
        val serialNumber: ByteArray?,
        val listener: PrinterSelectPresenter?,
        val mode: Int
    ) : Callable<Any?> {

        var state = 0 // 0: INIT, 1: SUCCESS, 2: FAILURE
        var printer: PrinterDevice? = null
        var cancelled = false

        val handler = Handler(Looper.getMainLooper())

        override fun call(): Any? {
            // Reset on entry, so a cancelUpdate that lands before call() begins is overwritten.
            cancelled = false
            try {
                handler.post(SetupActionRunnable(this, 0))
                NetworkHelper.requestWifi("usage-printer-update")
                resolvePrinter()
            } catch (e: InterruptedException) {
                // After a cancel, the interrupt leaves state unchanged, so no failure runnable is
                // posted.
                if (!cancelled) {
                    state = 2
                }
            } finally {
                NetworkHelper.releaseWifi("usage-printer-update")
            }

            // State 0, for example after a cancelled search, matches neither branch and nothing is
            // posted.
            if (state == 1) {
                val p = printer!!
                // Records 1 when the printer matches the currently connected access point, else 0,
                // before registration.
                if (p.isSameAsConnectedAP(MyApplication.getAppContext())) {
                    p.connectionType = 1
                } else {
                    p.connectionType = 0
                }
                val settings = SettingsComponent.create(MyApplication.getAppContext())
                val useCase = settings.buildUseCase()
                useCase.register(p)

                val ctx = MyApplication.getAppContext()
                val prefs = AgreementSettings(ctx)
                // The follow-up task runs on its own thread; the lock is a fresh local object, so
                // no other thread contends for it.
                val task = SendAfterRegistrationTask(p, prefs, PrinterCallbackPoster(this))
                val lock = Any()
                synchronized(lock) {
                    BackgroundTaskRunner.TaskThread(task).start()
                }
            } else if (state == 2) {
                // For example, mode 3 posts ResetStateRunnable; 7 posts nothing, and any value
                // outside 0 to 7 throws on the worker thread.
                when (mode) {
                    0 -> handler.post(WifiCheckRunnable(this))
                    1 -> handler.post(ConnectStateRunnable(this, 0))
                    2 -> handler.post(AsyncActionRunnable(this, 0))
                    3 -> handler.post(ResetStateRunnable(this))
                    4 -> handler.post(ReconnectDialogRunnable(this, 0))
                    5 -> handler.post(SsidDialogRunnable(this, 0))
                    6 -> handler.post(DialogStateRunnable(this, 0))
                    7 -> {}
                    else -> throw RuntimeException("Unknown result.")
                }
            }
            return null
        }

        @Throws(InterruptedException::class)
        fun resolvePrinter() {
            val broadcastAddr = NetUtils.getBroadcastAddress(MyApplication.getAppContext())
            val search = PrinterSearch()
            // A null result or one failing validation is logged as failed_to_resolve_ip and
            // treated as not found.
            val result = search.searchBySerial(10000, broadcastAddr, serialNumber)
            val found = if (result != null && PrinterValidator.isValid(result, serialNumber)) {
                result as PrinterDevice
            } else {
                AnalyticsLogger.logClsPrinterRegister(null, "failed_to_resolve_ip", null)
                null
            }

            // On success the view update is posted before waitForPrinter blocks, and state becomes
            // 1 only after it returns.
            if (found != null && PrinterValidator.isValid(found, serialNumber)) {
                handler.post(PrinterViewUpdateTask(0, this))
                printer = PrinterLocator.waitForPrinter(found)
                state = 1
            } else {
                state = 2
            }
        }
    }
}
