/*
 * Converts a drag offset into a scroll so the content follows the finger.
 */
package app.cpc.navigation

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.geometry.Offset

suspend fun DragScrollContinuation(scrollState: ScrollState, offset: Offset) {
    scrollState.scrollBy(-offset.y)
}
