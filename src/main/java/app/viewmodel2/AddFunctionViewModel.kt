/*
 * Holds the add-function screen's UI state in one MutableStateFlow and exposes it read-only as
 * uiState. The state carries the hidden functions, the checked positions and a queue of one-shot
 * events. removeEvent drops a handled event from that queue. The nested factory builds the view
 * model from a printer, optional settings and a SavedStateHandle taken from the creation extras.
 */
package app.viewmodel2

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import function.FunctionItem
import appinfo.AppInfoService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import printer.Printer

class AddFunctionViewModel(
    val mPrinter: Printer,
    val settings: AppInfoService?,
    val mHandle: SavedStateHandle,
) : ViewModel() {

    data class AddFunctionUiState(
        val hiddenFunctions: List<FunctionItem> = listOf(),
        val checkedPositions: List<Int> = listOf(),
        val events: List<FunctionEvent> = listOf(),
    ) {
        /**
         * This is computed once per instance, and every copy builds a new instance, so it always
         * matches hiddenFunctions.
         */
        val hiddenEmpty = hiddenFunctions.isEmpty()

        val hasCheckedPositions = checkedPositions.isNotEmpty()
    }

    sealed class FunctionEvent {
        object ResetEvent : FunctionEvent()

        data class AddEvent(
            val functions: List<FunctionItem>,
        ) : FunctionEvent()
    }

    val stateFlow = MutableStateFlow(value = AddFunctionUiState())

    val uiState = stateFlow.asStateFlow()

    /**
     * This removes every event equal to the argument, so duplicate ResetEvents, or AddEvents with
     * equal lists, all go at once. update reruns the lambda if another writer changed the state in
     * the meantime.
     */
    fun removeEvent(event: FunctionEvent) {
        stateFlow.update { uiState ->
            uiState.copy(events = uiState.events.filterNot { it == event })
        }
    }

    class AddFunctionViewModelFactory(
        val printer: Printer,
        val settings: AppInfoService?,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(
            modelClass: Class<VM>,
            extras: CreationExtras
        ): VM {
            if (modelClass.isAssignableFrom(AddFunctionViewModel::class.java)) {
                val handle = extras.createSavedStateHandle()
                return AddFunctionViewModel(
                    mPrinter = printer,
                    settings = settings,
                    mHandle = handle
                ) as VM
            }

            // Any class not assignable from AddFunctionViewModel ends here rather than getting a
            // null result.
            throw IllegalStateException("Unknown ViewModel class.")
        }
    }
}
