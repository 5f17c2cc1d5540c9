/*
 * Draws a stored string as bold, centre-aligned Compose Text at a stored font size when invoked as
 * a RowScope extension.
 */
package app.calsatix

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

internal class OutlinedButtonLabel(
    private val text: String,
    private val fontSize: TextUnit
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = text,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
