/*
 * Writes the index captured at construction into the shared state.
 */
package app.dialog3

import androidx.compose.runtime.MutableState

class AssignIntStateCopyAction(private val index: Int, private val state: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        state.value = index
    }
}
