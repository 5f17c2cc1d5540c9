package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Captures every WeightedTextButton argument, including font weight and maxLines, so each
 * parameterless invoke draws the same button.
 */
private class WeightedTextButtonContent(
    private val text: String,
    private val color: Long,
    private val fontWeight: FontWeight,
    private val maxLines: Int,
    private val paddingValues: PaddingValues,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        WeightedTextButton(
            text = text,
            color = color,
            fontWeight = fontWeight,
            maxLines = maxLines,
            paddingValues = paddingValues,
            onClick = onClick
        )
    }
}
