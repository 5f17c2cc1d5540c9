/*
 * Turns questionnaire view-model state into dialogs and exits from the screen. For each emitted
 * state, a sending message dialog may be shown or, after a rejection, a DialogRunnable may be
 * queued. Then the first pending event is removed from the view model's state and handled: a
 * dismiss event swaps in the thanks dialog, and an answered event finishes the activity. run does
 * not return while collection is active, and collection restarts each time the activity returns to
 * STARTED.
 */
package app.ui.handlers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.QuestionnaireType3Activity
import app.dialog3.DialogRunnable
import app.viewmodel2.QuestionnaireViewModel

// Collects the questionnaire UI state while the activity is started
class QuestionnaireEventsCoroutine(val activity: QuestionnaireType3Activity) {

    suspend fun run() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            val viewModel = activity.viewModel
            viewModel.uiState.collect { state ->
                if (state.isSettingSending) {
                    QuestionnaireType3Activity.MessageDialog().show(activity.supportFragmentManager, "dialog")
                } else if (state.isRejectSending) {
                    // The tag check keeps a second dialog from being queued while a dialog tagged
                    // "dialog" is present.
                    if (activity.supportFragmentManager.findFragmentByTag("dialog") == null) {
                        activity.runOnUiThread(DialogRunnable(activity, 0))
                    }
                }

                val readState = state.events.firstOrNull()
                if (readState != null) {
                    // Remove the handled event from the state before reacting to it
                    val vm = activity.viewModel
                    val stateFlow = vm._uiState
                    // The compare-and-set loop retries if another writer changes the state between
                    // the read and the write, so events added in the meantime are kept. Every
                    // event equal to readState is dropped: for example, [A, B] with A read becomes
                    // [B].
                    while (true) {
                        val old = stateFlow.value
                        val list = ArrayList<QuestionnaireViewModel.UiEvent>()
                        for (item in old.events) {
                            if (item != readState) {
                                list.add(item)
                            }
                        }
                        if (stateFlow.compareAndSet(old, old.copy(events = list))) break
                    }
                    // Only the first event is handled per emission; the removal above emits a new
                    // state, which brings the next event around.
                    if (readState == QuestionnaireViewModel.UiEvent.DismissEvent) {
                        activity.dismissDialog()
                        QuestionnaireType3Activity.ThanksForSurveyDialog().show(activity.supportFragmentManager, "dialog")
                    }
                    if (readState == QuestionnaireViewModel.UiEvent.QuestionnaireAnsweredEvent) {
                        activity.dismissDialog()
                        activity.finish()
                    }
                }
            }
        }
    }
}
