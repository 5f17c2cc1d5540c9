/*
 * Stores every argument for TextWithSizedIcon and passes them on whenever the holder is invoked
 * from a composable context, so the caller needs no arguments at that point.
 */
package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.Modifier

private class TextContent(
    private val modifier: Modifier,
    private val text: String,
    private val color: TextUnit,
    private val elevation: Dp,
    private val paddingValues: PaddingValues,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // The TextUnit field color becomes the font size and the Dp field elevation becomes the
        // icon size; modifier, text, padding and onClick pass through unchanged.
        TextWithSizedIcon(
            modifier = modifier,
            text = text,
            fontSize = color,
            iconSize = elevation,
            paddingValues = paddingValues,
            onClick = onClick
        )
    }
}
