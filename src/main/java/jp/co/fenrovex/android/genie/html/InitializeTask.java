package jp.co.fenrovex.android.genie.html;

/**
 * Sets up the renderer's web view on the UI thread.
 */
final class InitializeTask implements Runnable {
    final RenderHtml owner;

    InitializeTask(RenderHtml owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.CreateWebView();
    }
}
