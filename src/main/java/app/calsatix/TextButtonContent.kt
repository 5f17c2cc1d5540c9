/*
 * Holds the arguments for BoldTextButton so that a later call with no arguments, made from a
 * composable context, draws it with the stored text, size, padding and click handler.
 */
package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

private class TextButtonContent(
    private val text: String,
    private val color: TextUnit,
    private val paddingValues: PaddingValues,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The field named color holds a TextUnit and is passed as the font size.
        BoldTextButton(
            text = text,
            fontSize = color,
            paddingValues = paddingValues,
            onClick = onClick
        )
    }
}
