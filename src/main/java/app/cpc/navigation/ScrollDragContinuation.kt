package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset

/**
 * Only the vertical component is applied; horizontal drag is ignored.
 */
suspend fun ScrollDragContinuation(scrollState: ScrollState, dragAmount: Offset) {
    // Scroll against the vertical drag so the content follows the finger
    scrollState.scrollBy(-dragAmount.y)
}
