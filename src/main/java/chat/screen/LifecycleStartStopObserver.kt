/*
 * Mirrors the screen's visibility into the view model's state flow from lifecycle events, and on
 * resume sends a prompt the view model has marked as pending.
 */
package chat.screen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.viewmodel2.ChatbotViewModel

/**
 * Sets the screen-active flag on ON_START, clears it on ON_STOP and flushes a
 * pending prompt on ON_RESUME.
 */
class LifecycleStartStopObserver(
    private val viewModel: ChatbotViewModel,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val stateFlow = viewModel.stateFlow
        if (event == Lifecycle.Event.ON_START) {
            // Retries compareAndSet until no concurrent update slipped in between the read and the
            // write, so only isScreenActive changes and the other state fields survive.
            while (true) { val v = stateFlow.value; if (stateFlow.compareAndSet(v, v.copy(isScreenActive = true))) break }
        }
        if (event == Lifecycle.Event.ON_RESUME && viewModel.promptPending) {
            viewModel.flushPendingPrompt()
        }
        if (event == Lifecycle.Event.ON_STOP) {
            while (true) { val v = stateFlow.value; if (stateFlow.compareAndSet(v, v.copy(isScreenActive = false))) break }
        }
    }
}
