package app.ui.handlers

import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.AddFunctionActivity

class SelectionToggler(private val activity: AddFunctionActivity) {

    /**
     * Checking the same position twice stores it twice; unchecking removes only one occurrence.
     */
    fun setItemChecked(position: Int, checked: Boolean) {
        val stateFlow = activity.viewModel.stateFlow
        if (checked) {
            val checkedPositions = stateFlow.value.checkedPositions.toMutableList()
            checkedPositions.add(position)
            // Retries until compareAndSet stores the copy. The list is built before the loop, so
            // every retry stores that same list.
            while (true) {
                val currentState = stateFlow.value
                if (stateFlow.compareAndSet(
                        currentState,
                        currentState.copy(checkedPositions = checkedPositions)
                    )
                ) break
            }
        } else {
            val checkedPositions = stateFlow.value.checkedPositions.toMutableList()
            // Boxing calls remove(Object), which drops the value rather than the element at index
            // position.
            checkedPositions.remove(Integer.valueOf(position))
            while (true) {
                val currentState = stateFlow.value
                if (stateFlow.compareAndSet(
                        currentState,
                        currentState.copy(checkedPositions = checkedPositions)
                    )
                ) break
            }
        }
    }
}
