package app.ui.handlers

import android.app.Activity
import android.content.DialogInterface
import androidx.fragment.app.Fragment
import app.printer.select2.BaseDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.QuestionnaireType3Activity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.SearchPrinterActivity

/**
 * Mode 0 expects a ThanksForSurveyDialog target; any other mode expects a FailureDialog.
 */
class DialogActionListener(val target: BaseDialogFragment, val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val fragment: Fragment = target as QuestionnaireType3Activity.ThanksForSurveyDialog
                // The activity is null once the fragment is detached, and then nothing is
                // finished.
                val activity: Activity? = fragment.activity
                activity?.finish()
            }
            else -> {
                val fragment: Fragment = target as SearchPrinterActivity.FailureDialog
                // Without an attached activity the failure is not handled.
                if (fragment.activity != null) {
                    val act = fragment.activity as SearchPrinterActivity
                    act.presenter.handleFailure(act.connectionFailed)
                }
            }
        }
    }
}
