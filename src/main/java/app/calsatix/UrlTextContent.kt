/*
 * Keeps text, font size, URL and padding and forwards them to TextWithUrlIcon whenever invoked
 * from a composable context.
 */
package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit

private class UrlTextContent(
    private val text: String,
    private val color: TextUnit,
    private val url: String,
    private val paddingValues: PaddingValues
) {
    @Composable
    operator fun invoke() {
        // No click handler is stored here, so the url is the only action-related value passed on;
        // color becomes the font size.
        TextWithUrlIcon(
            text = text,
            fontSize = color,
            url = url,
            paddingValues = paddingValues
        )
    }
}
