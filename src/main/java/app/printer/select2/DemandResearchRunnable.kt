/*
 * Runs one of three demand research steps. Code 0 replaces the demand research dialog, and code 1
 * dismisses the activity's "dialog"-tagged dialog. Any other code dismisses that dialog and then
 * shows a network connection error. Each dismissal goes through ActivityActionRunnable posted with
 * runOnUiThread.
 */
package app.printer.select2

import app.printer.ui.FunctionItemClickHandler
import jp.co.fenrovex.bsd.ad.pixmaprint.R
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * Shows demand research dialogs based on the provided action.
 */
class DemandResearchRunnable(
    private val target: Any,
    private val actionType: Int
) : Runnable {

    /**
     * Actions 0 and 1 need a SelectFragment target, any other a FunctionItemClickHandler. The wrong
     * type throws ClassCastException.
     */
    override fun run() {
        when (actionType) {
            0 -> run0(this.target!!)
            1 -> run1(this.target!!)
            else -> run2(this.target!!)
        }
    }

    private fun run0(context: Any) {
        val fragment = context as SelectFragment
        // dismissDemandResearchDialog is called before the new dialog is added under
        // "dialog_demand_research".
        fragment.dismissDemandResearchDialog()
        SelectFragment.DemandResearchDialog().show(fragment.childFragmentManager, "dialog_demand_research")
    }

    private fun run1(context: Any) {
        val fragment = context as SelectFragment
        val activity = fragment.mainActivity
        activity.runOnUiThread(ActivityActionRunnable(activity, ActivityActionRunnable.ACTION_DISMISS_DIALOG))
    }

    private fun run2(context: Any) {
        val helper = context as FunctionItemClickHandler
        val activity = helper.activity
        // runOnUiThread runs the dismissal at once when already on the UI thread, so in that case
        // it finishes before the message dialog appears.
        activity.runOnUiThread(ActivityActionRunnable(activity, ActivityActionRunnable.ACTION_DISMISS_DIALOG))
        helper.showMessageDialog(R.string.error_msg_nw_connection)
    }
}
