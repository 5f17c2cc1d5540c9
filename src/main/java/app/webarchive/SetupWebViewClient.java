/*
 * WebViewClient for the notice page: it hides the WebView while a page loads, shows the banner
 * when the main frame failed, and passes tapped links to NoticeLinkHandler.handleUrl. State is
 * shared through the NoticeLinkHandler. loaded is set when a page finishes and is never cleared
 * here, so link handling switches on after the first load.
 */
package app.webarchive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SetupWebViewClient extends WebViewClient {
    public boolean hasError;
    public final NoticeLinkHandler holder;

    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        this.holder.loaded = true;
        if (this.hasError) {
            this.holder.bannerView.setVisibility(View.VISIBLE);
        } else {
            this.holder.bannerView.setVisibility(View.GONE);
        }
        this.holder.webView.setVisibility(View.VISIBLE);
    }

    public final void onPageStarted(WebView webview, String url, Bitmap icon) {
        super.onPageStarted(webview, url, icon);
        // Error state is reset for each page load, so one failed page does not show the banner on
        // the next.
        this.hasError = false;
        this.holder.webView.setVisibility(View.INVISIBLE);
        this.holder.bannerView.setVisibility(View.GONE);
    }

    public final void onReceivedError(WebView webview, WebResourceRequest webrequest, WebResourceError error) {
        // Errors for subresources such as images are ignored; only a main-frame failure shows the
        // banner.
        if (webrequest.isForMainFrame()) {
            this.hasError = true;
        }
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest req) {
        boolean isLoaded = false;
        if (req == null) {
            return false;
        }
        Uri urlUri = req.getUrl();
        if (urlUri == null) {
            return false;
        }
        isLoaded = NoticeLinkHandler.handleUrl(holder, urlUri, holder.loaded);
        return isLoaded;
    }

    /**
     * This older callback carries no request information, so every error it reports counts.
     */
    public final void onReceivedError(WebView webview, int errorCode, String description, String failUrl) {
        this.hasError = true;
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri urlUri;
        boolean isLoaded = false;
        if (url == null || TextUtils.isEmpty(url)) {
            return false;
        }
        urlUri = Uri.parse(url);

        isLoaded = NoticeLinkHandler.handleUrl(holder, urlUri, holder.loaded);
        return isLoaded;
    }

    public SetupWebViewClient(NoticeLinkHandler holder) {
        super();
        this.holder = holder;
    }
}
