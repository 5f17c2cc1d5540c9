/*
 * Binds the add-function screen to its view model's UI state. initialize collects uiState through
 * InitStateEmitter, and each emitted state sets the done button, swaps the list and content views,
 * and submits the hidden functions to the adapter. Only the first pending event is acted on per
 * emission. That event is removed from the view model before the activity finishes, and an add
 * event also returns the function names as a RESULT_OK result.
 */
package app.ui.handlers

import android.app.Activity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector
import app.printer.ui.PrinterFeatureAdapter
import app.viewmodel2.AddFunctionViewModel.AddFunctionUiState
import app.viewmodel2.AddFunctionViewModel.FunctionEvent
import function.FunctionUtils
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AddFunctionActivity

class AddFunctionInitializer(private val activity: AddFunctionActivity, private val adapter: PrinterFeatureAdapter) {

    suspend fun initialize() {
        // repeatOnLifecycle starts collecting when the activity reaches STARTED and cancels it
        // when the activity drops below that state. It suspends until the lifecycle is destroyed,
        // so initialize does not return earlier.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            activity.viewModel.uiState.collect(InitStateEmitter(activity, adapter))
        }
    }

    class InitStateEmitter(
        private val activity: AddFunctionActivity,
        private val adapter: PrinterFeatureAdapter
    ) : FlowCollector<AddFunctionUiState> {
        override suspend fun emit(value: AddFunctionUiState) {
            // Done is enabled only while at least one position is checked.
            activity.binding.toolbarBinding.doneButton.setEnabled(value.hasCheckedPositions)
            if (value.hiddenEmpty) {
                activity.binding.list.setVisibility(View.GONE)
                activity.binding.content.setVisibility(View.VISIBLE)
            } else {
                activity.binding.list.setVisibility(View.VISIBLE)
                activity.binding.content.setVisibility(View.GONE)
            }
            adapter.submitList(value.hiddenFunctions)
            value.events.firstOrNull()?.let {
                when (it) {
                    is FunctionEvent.AddEvent -> {
                        activity.viewModel.removeEvent(it)
                        activity.intent.putStringArrayListExtra(
                            "KEY_RESULT_INTENT_EXTRA",
                            FunctionUtils.toNames(it.functions)
                        )
                        activity.setResult(Activity.RESULT_OK, activity.intent)
                        activity.finish()
                    }
                    is FunctionEvent.ResetEvent -> {
                        activity.viewModel.removeEvent(it)
                        activity.finish()
                    }
                }
            }
        }
    }
}
