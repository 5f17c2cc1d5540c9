/*
 * Stores two button slots, a message and one click handler for each side, and renders them through
 * TwoButtonAlertDialog when invoked.
 */
package app.calsatix

import androidx.compose.runtime.Composable

class TwoButtonDialogContentAlt(
val buttonLeft: @Composable () -> Unit,
val buttonRight: @Composable () -> Unit,
val text: String,
val onLeftClick: () -> Unit,
val onRightClick: () -> Unit,
val flags: Int
) {

   @Composable
   operator fun invoke(): Unit {
        TwoButtonAlertDialog(
buttonLeft,
buttonRight,
text,
onLeftClick=onLeftClick,
onRightClick=onRightClick
)
    }
}
