/*
 * Turns drag gestures into scrolling: the handler runs detectDragGestures in the pointer input
 * scope and gives each drag to DragChangeHandler along with the shared scroll state and coroutine
 * scope.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

class DragScrollHandler3(
    val scrollState: ScrollState,
    val scope: CoroutineScope
) : PointerInputEventHandler {

    class DragScrollAction(val state: ScrollState, val offset: Offset) {
        // Scrolls against the vertical drag amount.
        suspend fun run() {
            // A downward drag has positive y, so a 40 px drag down scrolls 40 px toward the top;
            // scrollBy suspends, so run needs a coroutine.
            state.scrollBy(-offset.y)
        }
    }

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDrag = DragChangeHandler(scope, scrollState)
        )
    }
}
