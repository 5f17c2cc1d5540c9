/*
 * Runs the OK callback with the selected index, doing nothing while no index is selected.
 */
package app.dialog3

import androidx.compose.runtime.MutableState

class SelectedIndexOkAction(
    private val selectedIndexState: MutableState<Int?>,
    private val onOk: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value?.let(onOk)
    }
}
