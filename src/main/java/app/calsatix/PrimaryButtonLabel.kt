/*
 * Renders stored text as bold Compose Text tinted with the app's secondary color resource, for use
 * as RowScope content.
 */
package app.calsatix

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import app.R

internal class PrimaryButtonLabel(
    private val text: String,
    private val fontSize: TextUnit
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = text,
            color = colorResource(id = (R.color.secondary)),
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}
