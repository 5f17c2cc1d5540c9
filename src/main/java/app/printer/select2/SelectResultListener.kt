/*
 * Handles two kinds of result for the select screen. onActivityResult opens the printer's
 * registration web page only when every check passes, and otherwise sets abpFailed.
 * onFragmentResult reads a ConfirmDialogFragment2 choice. It then either removes the chatbot
 * navigation event or logs the cancel and clears the current launch state.
 */
package app.printer.select2

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import app.agreement.AgreementManager
import app.agreement.AgreementState
import app.analytics.AnalyticsLogger
import app.dialog3.ConfirmDialogFragment2
import app.viewmodel2.SelectFragmentViewModel.ChatbotEvent
import app.viewmodel2.SelectFragmentViewModel.UiState
import jp.co.fenrovex.bsd.ad.pixmaprint.view.fragment.SelectFragment
import kotlinx.coroutines.flow.update

class SelectResultListener(private val fragment: SelectFragment) : ActivityResultCallback<Any?>,
    FragmentResultListener {
    override fun onActivityResult(result: Any?) {
        // A result of any other type throws ClassCastException.
        result as ActivityResult

        val fragment = fragment
        if (result.resultCode == Activity.RESULT_OK
            && AgreementManager.serviceAgreement == AgreementState.AGREE
        ) {
            // A missing extra reads as -1, so only an explicit 0 succeeds. For example, RESULT_OK
            // with agreement AGREE and a value of 3 falls through to abpFailed = true.
            result.data?.getIntExtra("abp_activity_result", -1)?.let { value ->
                if (value == 0) {
                    fragment.printer?.let { printer ->
                        fragment.openRegistrationWebPage(printer)
                    }
                    // This returns even when printer is null, so abpFailed is left unchanged in
                    // that case.
                    return
                }
            }
        }
        fragment.abpFailed = true
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val fragment = fragment

        // A missing "result" string counts as not positive. A name outside the Result enum makes
        // valueOf throw IllegalArgumentException.
        val shouldRegister =
            result.getString("result")?.let { resultString ->
                ConfirmDialogFragment2.Result.valueOf(resultString) ==
                        ConfirmDialogFragment2.Result.POSITIVE
            } == true
        if (shouldRegister) {
            AnalyticsLogger.logDialogButtonTap("InAppChatFlowGuideCpc", "register")
            fragment.printerListViewModel.apply {
                // events is read once from the current value, without StartCpcNavigationChatbot,
                // and is then placed in a new UiState.
                val events = uiStateFlow.value.events - ChatbotEvent.StartCpcNavigationChatbot
                uiStateFlow.update {
                    UiState(
                        events,
                        false
                    )
                }
            }
        }
        else {
            AnalyticsLogger.logDialogButtonTap("InAppChatFlowGuideCpc", "cancel")
            val launchState = fragment.printerListViewModel.currentLaunchState
            if (launchState != null) {
                AnalyticsLogger.logInAppChatbotFlowResult(
                    fragment.printer,
                    "cancel",
                    "not_register_cpc",
                    launchState.lastChatbotLaunchTrigger
                )
            }
            fragment.printerListViewModel.currentLaunchState = null
        }
    }
}
