/*
 * Adapts a WebView script callback to a RewriteAction: any result runs the action, and the string
 * itself is discarded.
 */
package app.webarchive;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback<String> {
    public final RewriteAction callback;

    public ScriptResultCallback(RewriteAction callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(String value) {
        this.callback.invoke();
    }
}
