package app.calsatix

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The only wrapper here that forwards a Modifier and an elevation; both reach TextWithSizedIcon
 * unchanged with the click handler.
 */
private class TextContent(
    private val modifier: Modifier,
    private val text: String,
    private val color: Long,
    private val elevation: Float,
    private val paddingValues: PaddingValues,
    private val onClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        TextWithSizedIcon(
            modifier = modifier,
            text = text,
            color = color,
            elevation = elevation,
            paddingValues = paddingValues,
            onClick = onClick
        )
    }
}
