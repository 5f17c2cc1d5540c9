package chat.screen

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.viewmodel2.FreeTextInquiryState

/**
 * Clears focus and hides the software keyboard unless the state flag is set.
 */
class FocusClearEffect(
    private val viewModelState: FreeTextInquiryState,
    private val focusManager: FocusManager,
    private val keyboardController: SoftwareKeyboardController?,
) {
    fun invoke() {
        // Runs only while the input area is hidden. When it is visible, focus and keyboard are
        // left as they are.
        if (!viewModelState.inputAreaVisible) {
            focusManager.clearFocus()
            // The controller may be null, in which case only focus is cleared.
            keyboardController?.hide()
        }
    }
}
