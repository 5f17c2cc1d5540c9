/*
 * Adds or removes a position in the view model's checkedPositions with a compare-and-set loop on
 * its state flow, so that concurrent edits are not lost. Each pass copies the current list, edits
 * the copy, and retries if the state changed in the meantime.
 */
package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AddFunctionActivity

class SelectionToggler(private val activity: AddFunctionActivity) {

    fun setItemChecked(position: Int, checked: Boolean) {
        val stateFlow = activity.viewModel.stateFlow
        if (checked) {
            // Retries until compareAndSet stores the copy. The list is rebuilt from the current
            // state on every retry.
            while (true) {
                val currentState = stateFlow.value
                val checkedPositions = currentState.checkedPositions.toMutableList()
                // There is no duplicate check: checking a position twice lists it twice.
                checkedPositions.add(position)
                if (stateFlow.compareAndSet(
                        currentState,
                        currentState.copy(checkedPositions = checkedPositions)
                    )
                ) break
            }
        } else {
            while (true) {
                val currentState = stateFlow.value
                val checkedPositions = currentState.checkedPositions.toMutableList()
                // Integer.valueOf removes by value, not by index. For example, position 3 removes
                // the first entry equal to 3, not the fourth entry.
                checkedPositions.remove(Integer.valueOf(position))
                if (stateFlow.compareAndSet(
                        currentState,
                        currentState.copy(checkedPositions = checkedPositions)
                    )
                ) break
            }
        }
    }
}
