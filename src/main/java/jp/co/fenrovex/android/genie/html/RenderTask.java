package jp.co.fenrovex.android.genie.html;

/**
 * Loads the page into the renderer's web view on the UI thread.
 */
final class RenderTask implements Runnable {
    final RenderHtml owner;
    final StringBuilder url;

    RenderTask(RenderHtml owner, StringBuilder url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        owner.webView.loadUrl(url.toString());
    }
}
