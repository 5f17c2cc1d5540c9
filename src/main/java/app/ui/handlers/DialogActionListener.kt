/*
 * Reacts to a dialog button tap in one of two ways chosen by mode. Mode 0 finishes the activity
 * hosting the thanks dialog. Any other mode passes the search activity's connectionFailed value to
 * the presenter's onSetEnabled.
 */
package app.ui.handlers

import android.app.Activity
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import app.printer.select2.NonCancelableDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.QuestionnaireType3Activity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity

/**
 * Mode 0 expects a ThanksForSurveyDialog target; any other mode expects a SearchAnimationDialog.
 */
class DialogActionListener(val target: NonCancelableDialogFragment, val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val fragment: Fragment = target as QuestionnaireType3Activity.ThanksForSurveyDialog
                val activity: Activity? = fragment.activity
                activity?.finish()
            }
            else -> {
                val fragment: Fragment = target as SearchPrinterActivity.SearchAnimationDialog
                // A detached fragment has a null activity, and then the tap does nothing.
                if (fragment.activity != null) {
                    val act = fragment.activity as SearchPrinterActivity
                    act.presenter.onSetEnabled(act.connectionFailed)
                }
            }
        }
    }
}
