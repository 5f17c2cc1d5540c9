/*
 * Shows OkMessageDialog with the stored text when invoked, and passes onOkClick as its handler.
 */
package app.calsatix

import androidx.compose.runtime.Composable

class TextOkDialogContent(
val text: String,
val onOkClick: () -> Unit,
val flags: Int
) {

   @Composable
   operator fun invoke(): Unit {
        OkMessageDialog(text, onOkClick=onOkClick)
    }
}
