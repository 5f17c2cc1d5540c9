/*
 * Holds a button slot, a message and an OK handler, and hands them to CustomButtonAlertDialog
 * whenever the object is invoked as a composable.
 */
package app.calsatix

import androidx.compose.runtime.Composable

class ButtonOkDialogContentAlt(
val button: @Composable () -> Unit,
val text: String,
val onOkClick: () -> Unit,
val flags: Int
) {

    @Composable
operator fun invoke(): Unit {
    CustomButtonAlertDialog(
button,
text,
onOkClick = onOkClick
)
    }
}
