/*
 * Posts an ActivityActionRunnable, built with this activity and the constant 2, onto the
 * activity's UI thread each time run is called.
 */
package app.ui.handlers

import app.printer.select2.ActivityActionRunnable
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterMainActivity

class ActivityUiRunnable(private val activity: PrinterMainActivity) : Runnable {

    override fun run() {
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))
    }
}
