/*
 * Callback that dispatches on kind. 0 retries setup with the negative button, 1 runs a
 * PrefetchScriptTask, and 2 stores p1 in a MutableState. Any other kind schedules CpcSetupTask on
 * the UI thread with p1 as its flag.
 */
package app.ui.handlers

import androidx.compose.runtime.MutableState

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SetupActivity
import app.printer.ui.CpcSetupTask
import app.printer.ui.FunctionItemClickHandler
import app.webarchive.PrefetchScriptTask

class StateAction(private val outer: Any, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any {
        if (kind == 0) {
            val a = outer as SetupActivity
            a.presenter!!.onRetryRequested(android.content.DialogInterface.BUTTON_NEGATIVE)
            return Unit
        } else if (kind == 1) {
            val m = outer as PrefetchScriptTask
            m.invoke()
            return Unit
        } else if (kind == 2) {
            // The generic type is unchecked, so a MutableState of another type is not caught here.
            @Suppress("UNCHECKED_CAST")
            val c = outer as MutableState<Boolean>
            c.value = p1 as Boolean
            return Unit
        } else {
            val success = p1 as Boolean
            val f = outer as FunctionItemClickHandler
            val task = CpcSetupTask(f, success)
            // runOnUiThread runs the task at once when called on the UI thread and otherwise posts
            // it.
            f.activity.runOnUiThread(task)
            return Unit
        }
    }
}
