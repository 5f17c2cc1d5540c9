package handlers

import android.view.View
import app.dialog3.CpcCancelConfirmDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterFunctionMenuActivity

/**
 * Kind 0: the delete-from-service item of PrinterFunctionMenuActivity asks for confirmation first;
 * the dialog's answer reaches the screen through CpcCancelConfirmDialogViewModel.
 */
class CpcDeleteClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as PrinterFunctionMenuActivity
                if (activity.supportFragmentManager.findFragmentByTag("CpcCancelConfirmDialog") != null) return
                CpcCancelConfirmDialogFragment().show(activity.supportFragmentManager, "CpcCancelConfirmDialog")
            }
        }
    }
}
