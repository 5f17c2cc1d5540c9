package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.text.font.FontWeight

/**
 * Captures every TextButton argument, including font weight and text alignment, so each
 * parameterless invoke draws the same button.
 */
private class WeightedTextButtonContent(
    private val text: String,
    private val color: TextUnit,
    private val fontWeight: FontWeight,
    private val maxLines: TextAlign,
    private val paddingValues: PaddingValues,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TextButton(
            text = text,
            fontSize = color,
            fontWeight = fontWeight,
            textAlign = maxLines,
            paddingValues = paddingValues,
            onClick = onClick
        )
    }
}
