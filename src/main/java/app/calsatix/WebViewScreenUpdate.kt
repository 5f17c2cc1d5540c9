/*
 * Stores a URL and a modifier and, when invoked from composition, renders WebViewScreen with
 * exactly those values.
 */
package app.calsatix

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class WebViewScreenUpdate(
    private val url: String,
    private val modifier: Modifier,
    private val changedFlags: Int,
) {

    @Composable
    operator fun invoke() {
        WebViewScreen(
            url = url,
            modifier = modifier
        )
    }
}
