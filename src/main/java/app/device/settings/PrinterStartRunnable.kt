/*
 * Starts a SendWhenExecutionTask for printer on a new BackgroundTaskRunner.TaskThread, so run()
 * returns without waiting for it. The task gets agreement settings from the application context,
 * the hosting MainActivity's printerManagerService and the fragment's callback; requireActivity
 * throws if the fragment is detached.
 */
package app.device.settings

import app.agreement.SendWhenExecutionTask
import app.prefs.AgreementSettings
import app.webarchive.BackgroundTaskRunner
import app.printer.discovery2.PrinterDeviceInfo
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.model.application.MyApplication
import printer.registration.PrinterRegistrar

class PrinterStartRunnable(
    val fragment: LoadingStateBinding,
    val printer: PrinterDeviceInfo) : Runnable {

    override fun run() {
        val agreementSettings = AgreementSettings(MyApplication.getAppContext())
        val printerManagerService: PrinterRegistrar =
            (fragment.requireActivity() as MainActivity).printerManagerService
        val callback = fragment.callback
        val lock = Any()
        val task = SendWhenExecutionTask(printer, agreementSettings, printerManagerService, callback, false, false)
        synchronized(lock) { BackgroundTaskRunner.TaskThread(task).start() }
    }
}
