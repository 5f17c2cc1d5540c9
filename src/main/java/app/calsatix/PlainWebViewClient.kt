/*
 * WebViewClient with no overrides; setting it keeps page navigation inside the WebView.
 */
package app.calsatix

import android.webkit.WebViewClient

internal class PlainWebViewClient : WebViewClient()
