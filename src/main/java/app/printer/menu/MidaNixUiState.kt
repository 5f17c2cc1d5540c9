package app.printer.menu

import android.graphics.Bitmap

/**
 * Screen state of the CV tool row: Unavailable while no tool can be shown, Content with the tool's
 * icon, name, description and switch state.
 */
sealed interface MidaNixUiState {
    data object Unavailable : MidaNixUiState

    data class Content(
        val icon: Bitmap,
        val midaNixName: String,
        val description: String,
        val checked: Boolean,
    ) : MidaNixUiState
}
