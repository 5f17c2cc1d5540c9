/*
 * Turns one-shot view model effects into UI changes: invoke suspends while collecting the events
 * flow and hands each effect to a private collector. Three effects only set Compose flags; the
 * others need the activity and do nothing when it is null, either opening the network-restore
 * screen or driving the ink-purchase browser flow.
 */
package chat.screen

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.printer.ui.BrowserLauncher
import app.viewmodel2.ChatbotEffect
import app.viewmodel2.ChatbotViewModel
import app.viewmodel2.requestCreateEidUri
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.PrinterConnectActivity
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.RestoreNetworkStatePhoneActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Collects [ChatbotViewModel.events] and handles each [ChatbotEffect].
 */
class ObserveEventsEffect(
    private val showRestoreFlag: MutableState<Boolean>,
    private val showSearchFlag: MutableState<Boolean>,
    private val showPrintFlag: MutableState<Boolean>,
    private val activity: PrinterConnectActivity?,
    private val viewModel: ChatbotViewModel,
) {
    /**
     * Does not return until the flow completes or the caller's coroutine is cancelled, so call it
     * from a coroutine scope such as a launched effect.
     */
    suspend fun invoke() {
        viewModel.events.collect(ResultEventHandler(showRestoreFlag, showSearchFlag, showPrintFlag, activity, viewModel))
    }

    /** Handles one event collected from [ChatbotViewModel.events]. */
    private class ResultEventHandler(
        private val showRestoreFlag: MutableState<Boolean>,
        private val showSearchFlag: MutableState<Boolean>,
        private val showPrintFlag: MutableState<Boolean>,
        private val activity: PrinterConnectActivity?,
        private val viewModel: ChatbotViewModel,
    ) : FlowCollector<ChatbotEffect> {
        override suspend fun emit(value: ChatbotEffect) {
            when (value) {
                // Each of these branches only sets its flag to true; nothing in this class sets a
                // flag back to false.
                ChatbotEffect.CloseRequested -> showRestoreFlag.value = true
                ChatbotEffect.RefreshRequested -> showSearchFlag.value = true
                ChatbotEffect.ShowErrorDialogAndClose -> showPrintFlag.value = true
                ChatbotEffect.NetworkDiagnostic -> {
                    if (activity != null) {
                        activity.startActivity(
                            Intent(activity, RestoreNetworkStatePhoneActivity::class.java)
                        )
                    }
                }
                ChatbotEffect.PromptInkPurchase -> {
                    if (activity != null) {
                        val printerRepository = activity.printerRepository
                        // Launched in viewModelScope rather than awaited, so this collector goes
                        // on receiving further events while the request runs.
                        viewModel.viewModelScope.launch {
                            viewModel.requestCreateEidUri(printerRepository)
                        }
                    }
                }
                is ChatbotEffect.EndCreatedEidUri -> {
                    if (activity != null) {
                        viewModel.clearLoading()
                        val launcher = BrowserLauncher(activity)
                        val uri = value.uri
                        // A null URI or a launch returning false flushes the pending prompt at
                        // once; a successful launch sets promptPending, so
                        // LifecycleStartStopObserver flushes it on the next ON_RESUME.
                        if (uri != null && launcher.launchBrowser(uri)) {
                            viewModel.promptPending = true
                        } else {
                            viewModel.flushPendingPrompt()
                        }
                    }
                }
            }
        }
    }
}
