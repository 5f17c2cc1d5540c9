package app.presenter

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import app.analytics.AnalyticsLogger
import app.dialog3.ConfirmDialogFragment2
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment

/**
 * The answer to the home tab's non-genuine consumables confirmation in the chat flow: it logs
 * which button was tapped.
 */
class CallbackAdapter(private val fragment: SelectFragment) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val choice = ConfirmDialogFragment2.Result.valueOf(result.getString("result")!!)
        AnalyticsLogger.logDialogButtonTap("InAppChatFlowNotGenuineConsumables",
            if (choice == ConfirmDialogFragment2.Result.POSITIVE) "continue" else "cancel")
    }
}
