/*
 * One class plays several callback roles, chosen by the runtime type of rc and by the status code.
 * As an action callback, it either lets the function menu proceed or starts a copy screen from the
 * current intent. As an activity-result callback, it either shows the navigation dialog or
 * finishes the download screen. As an Rx Action, it either restores a thread tag or restarts the
 * printer IP check. Callers must pair rc with the matching status, because each branch casts rc
 * and a mismatched or null rc throws.
 */
package printer.flow

import android.app.Activity.RESULT_OK
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.dialog3.NavigateToCpwDialog
import app.print.intent.PrintIntentHelper
import app.printer.ui.FunctionItemClickHandler
import app.util.ThreadTag
import app.viewmodel2.PrinterViewModel2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.CreativeParkContentsDownloadActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJCopyActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity
import jp.co.fenrovex.bsd.ad.sdk.core.printer.PrinterDevice

/**
 * Every callback method casts rc to its own expected type. status picks the branch in dispatch and
 * run, while onActivityResult ignores it.
 */
class ActivityCallbackAdapter(
        @JvmField val rc: Any?,
        /**
         * @see Status
         */
        @JvmField val status: Int
) : Action, ActivityResultCallback<Any?>, PrinterConnectActivity.ActionCallback {

    override fun dispatch() {
        when (status) {
            Status.PP -> {
                (rc as PrinterFunctionMenuActivity).proceed()
            }
            else -> {
                val f = rc as FunctionItemClickHandler?
                val activity = f!!.activity
                val mIntent = activity.intent
                // setClass replaces the target component on the intent that copyIntent returns, so
                // IJCopyActivity starts with whatever copyIntent carried over.
                val intent = PrintIntentHelper.copyIntent(mIntent)
                intent.setClass(activity, IJCopyActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * @param t of type {@link ActivityResult}
     */
    override fun onActivityResult(t: Any?) {
        // A result other than RESULT_OK finishes the activity, and so does RESULT_OK without the
        // flag. Only RESULT_OK with show_cpw_navigation true keeps the activity open and shows the
        // dialog instead.
        val ret = t as ActivityResult?
        val a = rc as CreativeParkContentsDownloadActivity?
        if (ret!!.resultCode == RESULT_OK) {
            val data = ret.data
            // A null data intent or an absent extra counts as false, which leads to finish().
            val showCpwNavigation = data?.getBooleanExtra("show_cpw_navigation", false) ?: false
            if (showCpwNavigation) {
                val dialog = NavigateToCpwDialog()
                val args = Bundle()
                args.putString("ACTION_ID", "ACTIVITY_FINISH")
                dialog.arguments = args
                dialog.show(a!!.supportFragmentManager, "dialog_navigate_to_cpw")
            } else {
                a!!.finish()
            }
        } else {
            a!!.finish()
        }
    }

    override fun run() {
        when (status) {
            // OBSTACLE restores the thread's traffic tag kept in the counter. Every other status
            // treats rc as PrinterViewModel2 and re-resolves the printer's IP.
            Status.OBSTACLE -> {
                ThreadTag.restore((rc as AtomicInteger?)!!.get())
            }
            else -> {
                val viewModel = rc as PrinterViewModel2?
                viewModel!!.disposeVelvaNex()
                val session: PrinterSession = viewModel.printerSession
                // The selected printer is re-read from the provider after the old VelvaNex is
                // disposed, so the IP check runs against the current selection.
                session.printer = session.provider.getSelectedPrinter() as PrinterDevice?
                viewModel.startVelvaNexLiveData.postValue(null)
                // The IP check runs on the computation scheduler and its result arrives on the
                // main thread. EppeLaunchCallback.accept restarts VelvaNex when the result is
                // true, and errors go to LantedorResultEvent.
                val request = SingleCreate(ResolveIpCallbackAdapter(session))
                val d = request
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(EppeLaunchCallback(viewModel), LantedorResultEvent(viewModel))
                // The view model keeps the handle to this pending check.
                viewModel.statusDisposable = d
            }
        }
    }

    /**
     * OBSTACLE selects the thread-tag branch of run, and PP selects the function-menu branch of
     * dispatch. Any other value takes the else branches.
     */
    interface Status {
        companion object {
            const val OBSTACLE = 0
            const val PP = 3
        }
    }
}
