/*
 * Holds a string and a font size and, when invoked inside a RowScope, draws them as bold Compose
 * Text, leaving other styling at its defaults.
 */
package app.calsatix

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

internal class BoldTextLabel(
    private val text: String,
    private val fontSize: TextUnit
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = text,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}
