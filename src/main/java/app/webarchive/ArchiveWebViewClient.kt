/*
 * Routes a WebView's requests for the web archive: page-lifecycle callbacks record the latest URL
 * in the archiver, and navigation decisions go straight to the fallback client. For GET http(s)
 * requests, `shouldInterceptRequest` serves archived resources first. While the archiver is
 * rendering, it fetches only image and stylesheet subresources itself. Everything else is fetched
 * on demand or handed to the fallback client.
 */
package app.webarchive

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URI
import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity

/**
 * The archiver is shared mutable state: this client writes `currentUrl` and `failed` and reads
 * `resources` and `state`.
 */
internal class ArchiveWebViewClient(
    private val fallbackClient: EulaActivity.EulaWebViewClient,
    private val archiver: MhtmlArchiver,
) : WebViewClient() {

    // Marks the archive as failed when the renderer process is gone.
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        // Returning true tells the WebView the app handled the lost renderer, so the app keeps
        // running, but that WebView must not be used again.
        archiver.failed = true
        return true // Don't crash
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        // All three page callbacks store the URL, so a later request without a Referer header
        // takes whichever page event came last.
        archiver.currentUrl = url
        super.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        archiver.currentUrl = url
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        archiver.currentUrl = url
        super.onPageStarted(view, url, favicon)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Navigation is never decided here; both overloads return the fallback client's answer
        // unchanged.
        return fallbackClient.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return fallbackClient.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        // A request with no URL or no scheme cannot be archived, so the fallback client decides
        // what to return.
        val reqStr = request.url?.toString() ?: return fallbackClient.shouldInterceptRequest(view, request)
        val scheme = request.url.scheme ?: return fallbackClient.shouldInterceptRequest(view, request)
        val pageReferrer = request.requestHeaders["Referer"].orEmpty().ifBlank {
            if (archiver.currentUrl.isNotBlank()) archiver.currentUrl else ""
        }
        // Schemes such as data: or file: are not archived.
        if (scheme != "http" && scheme != "https") return fallbackClient.shouldInterceptRequest(view, request)
        // Only GET requests are served or fetched here, so POST form submissions reach the
        // fallback client.
        if (request.method != "GET") return fallbackClient.shouldInterceptRequest(view, request)

        // Serve from the archive first
        val archived = archiver.resources[reqStr]
        // The lookup key is the full URL string, so "a.css?v=2" and "a.css" are separate entries.
        if (archived != null) return archived.toWebResourceResponse()

        // While rendering, only image and stylesheet subresources are fetched here;
        // everything else is left to the WebView.
        if (archiver.state == MhtmlArchiver.State.RENDERING) {
            val reqScheme = try {
                URI(reqStr).scheme?.lowercase()
            } catch (e: Throwable) {
                null
            }
            // Returning null lets the WebView load the request itself; main-frame documents are
            // never fetched here during rendering.
            if ((reqScheme != "http" && reqScheme != "https") || request.isForMainFrame) {
                return null
            }
            val acceptHeader = request.requestHeaders["Accept"] ?: ""
            var isImg = false
            val isCss = acceptHeader.lowercase().contains("text/css") || reqStr.contains(".css", true)
            val isJs = acceptHeader.lowercase().contains("javascript") || reqStr.contains(".js", true)
            // An Accept header naming "image/" marks an image outright. Otherwise the URL's
            // extension must match; "pic.PNG?x=1" and "a.jpeg" match, but "a.pngx" does not.
            if (!acceptHeader.lowercase().contains("image/")) {
                isImg = Regex("\\.(png|jpe?g|gif|webp|svg|ico)(\\?|$)", RegexOption.IGNORE_CASE).containsMatchIn(reqStr)
            } else {
                isImg = true
            }
            // Scripts, fonts and other types fall through to the WebView during rendering.
            if (!(isImg || isCss)) {
                return null
            }
        }

        // Otherwise fetch this one URL on demand.
        val fetched = MhtmlArchiver.fetch(archiver, reqStr, request.requestHeaders, pageReferrer)
        // `fetch` returns a pair whose first part is the response to serve; when it is null, the
        // fallback client answers instead.
        return fetched.first
            ?: fallbackClient.shouldInterceptRequest(view, request)
    }

}
