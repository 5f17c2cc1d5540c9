package chat.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.ui.handlers.WebViewFactory
import app.webarchive.MhtmlArchiver
import app.webarchive.UrlHarvestTask

/**
 * Shared click handler, selected by [actionKind]:
 * - 0 -> clears focus and hides the keyboard
 * - 1 -> reports FINISH_PREFETCH_IMAGE, then runs the second callback
 * - else -> closes the dialog, then calls the right-click callback
 */
class ActionClickHandler(
    private val actionKind: Int,
    private val firstArg: Any?,
    private val secondArg: Any?,
) : () -> Unit {
    override fun invoke() {
      // firstArg and secondArg are cast per actionKind; wrong types throw ClassCastException.
      when (actionKind) {
        0 -> {
          (firstArg as FocusManager).clearFocus()
          (secondArg as SoftwareKeyboardController?)?.hide()
        }
        // The stage is reported before the harvest task runs.
        1 -> {
          (firstArg as WebViewFactory).invoke(
              MhtmlArchiver.Stage.FINISH_PREFETCH_IMAGE
          )

          (secondArg as UrlHarvestTask).invoke()
        }
        else -> {
          val onRightClick = firstArg as () -> Unit
          val openDialog = secondArg as MutableState<Boolean>
          // The dialog is closed before the callback runs, so the callback sees it dismissed.
          openDialog.value = false
          onRightClick()
        }
      }
    }
}
