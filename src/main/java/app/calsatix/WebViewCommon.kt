/*
 * Hosts an Android WebView in Compose that fills the given Box and loads a URL, and draws an empty
 * spacer in its place during previews.
 */
package app.calsatix

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView

@Composable
internal fun WebViewScreen(url: String, modifier: Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (LocalInspectionMode.current) {
            // Avoid creating real Android WebView during @Preview rendering.
            Spacer(Modifier.fillMaxSize())
        } else {
            // Keyed by url, this keeps the same factory across recompositions and builds a new one
            // only when the address changes.
            val factory = remember(url) {
                { context: Context ->
                    WebView(context).apply {
                        webViewClient = PlainWebViewClient()
                        // The listener asks parents not to intercept each touch and returns false,
                        // so the WebView still handles the touch.
                        setOnTouchListener(WebViewTouchListener(this))
                        loadUrl(url)
                    }
                }
            }
            // AndroidView runs its factory only once, so keying by url replaces the WebView when
            // the address changes.
            key(url) {
                AndroidView(
                    factory = factory,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
