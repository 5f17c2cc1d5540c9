/*
 * Adapts drag events into scrolling: each callback consumes the pointer change and launches a
 * coroutine that scrolls by the drag offset.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DragChangeHandler(
    private val coroutineScope: CoroutineScope,
    private val scrollState: ScrollState
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consuming keeps other detectors from handling this move.
        change.consume()
        coroutineScope.launch { ScrollDragContinuation(scrollState, dragAmount) }
    }
}
