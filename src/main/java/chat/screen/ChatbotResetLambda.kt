/*
 * Handler with two behaviours chosen by kind. Kind 0 hides a dialog state and logs an
 * in_app_chatbot_tap_reset analytics event with the printer name and pdr. It then resets the
 * session, clears the messages and queues RestartScenario on the action channel. Any other kind
 * runs a ViewDetailsClickAction and then an ActionCallback, in that order.
 */
package chat.screen

import android.os.Bundle
import androidx.compose.runtime.MutableState
import app.analytics.AnalyticsLogger
import app.chatbot.message.RestartScenario
import app.ui.handlers.ActionCallback
import app.cpc.navigation.ViewDetailsClickAction
import app.viewmodel2.ChatbotViewModel

class `ChatbotResetLambda`(
    val kind: Int,
    val firstCapture: Any,
    val secondCapture: Any
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                val viewModel = firstCapture as ChatbotViewModel
                (secondCapture as MutableState<Boolean>).value = false

                // The bundle reads printerName and pdrId before resetSession runs.
                val bundle = Bundle().apply {
                    putString("printer_name", viewModel.printerName)
                    putString("pdr",         viewModel.pdrId)
                }

                AnalyticsLogger.logEvent("in_app_chatbot_tap_reset", bundle)

                // The session reset and message clearing both finish before the restart is offered
                // to the channel.
                viewModel.resetSession()
                viewModel.clearMessages()

                // activeJobs is zeroed and the indicators removed only when the restart cannot be
                // queued.
                if (viewModel.actionChannel.trySend(RestartScenario).isFailure) {
                    viewModel.activeJobs.set(0)
                    viewModel.removeIndicators()
                }
            }
            else -> {
                val action   = firstCapture  as ViewDetailsClickAction
                val callback = secondCapture as ActionCallback
                action.invoke()
                callback.invoke()
            }
        }
    }
}
