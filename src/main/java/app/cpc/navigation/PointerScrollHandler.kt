/*
 * Turns pointer drags into vertical scrolling. Each change is consumed so that it is not handled
 * again, and the scroll runs in a launched coroutine.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PointerScrollHandler(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope
) : (PointerInputChange, Offset) -> Unit {

    override fun invoke(change: PointerInputChange, offset: Offset) {
        change.consume()
        coroutineScope.launch {
            // The offset is negated so the content follows the finger: a drag with y = 30 scrolls
            // by -30.
            scrollState.scrollBy(-offset.y)
        }
    }
}
