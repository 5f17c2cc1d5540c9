/*
 * Continues a cloud-printer function once an account is known, after posting
 * ActivityActionRunnable(activity, 2) to the UI thread. If the repository reports a login, it
 * starts communication directly. Otherwise it shows an AuthenticationCompleteDialogFragment that
 * carries the enhanced-scan flag and the account email.
 */
package app.printer.ui

import android.os.Bundle
import app.cpc2.RenneRia
import app.dialog3.AuthenticationCompleteDialogFragment
import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.cpc.CpcPrinterRepository
import app.printer.select2.ActivityActionRunnable

class CpcLoginTask(
    val mController: FunctionItemClickHandler,
    val printerRepository: CpcPrinterRepository,
    val isEnhancedScan: Boolean,
    val account: RenneRia,
) : Runnable {
    override fun run() {
        val activity = mController.activity
        activity.runOnUiThread(ActivityActionRunnable(activity, 2))

        if (printerRepository.isLoggedIn()) {
            mController.showConnectingDialog()
            mController.startCommunicationThread(isEnhancedScan)
        } else {
            val email = account.email
            val fragmentManager = mController.activity.supportFragmentManager

            val data = AuthenticationCompleteDialogFragment()
            // The values go into fragment arguments rather than constructor fields because Android
            // restores a fragment's arguments when it recreates the fragment.
            val dialogBundle = Bundle()
            dialogBundle.putBoolean("key_is_called_enhanced_scan", isEnhancedScan)
            dialogBundle.putString("key_canon_id_email", email)
            data.arguments = dialogBundle
            data.show(fragmentManager, "cpc_login_dialog")
        }

    }
}
