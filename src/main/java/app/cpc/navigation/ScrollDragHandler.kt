/*
 * Lets a drag anywhere on the modified element scroll a ScrollState, so the content moves with the
 * finger.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * PointerInputEventHandler that consumes each drag event and scrolls [scrollState]
 * by the negated vertical drag amount.
 */
internal class ScrollDragHandler(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope,
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        // Each change is consumed, so other pointer handlers see it as already handled.
        detectDragGestures { change, offset ->
            change.consume()
            // scrollBy suspends, so each drag delta gets its own coroutine and does not hold up
            // the gesture loop. The negation makes content follow the finger: dragging up 20 px
            // gives offset.y -20, which becomes scrollBy(20).
            coroutineScope.launch {
                scrollState.scrollBy(-offset.y)
            }
        }
    }
}
