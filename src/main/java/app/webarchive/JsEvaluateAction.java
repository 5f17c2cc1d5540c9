/*
 * Runs an inject request's script in a WebView and, once the page returns a value, invokes the
 * given callback through JsValueCallback.
 */
package app.webarchive;

import android.webkit.WebView;
import kotlin.jvm.functions.Function0;

public final class JsEvaluateAction implements Function0<Object> {
    public final WebView webView;
    public final MhtmlArchiver.InjectRequest script;
    public final Function0<Object> callback;

    public JsEvaluateAction(WebView webView, MhtmlArchiver.InjectRequest script, Function0<Object> callback) {
        this.webView = webView;
        this.script = script;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        // Android requires evaluateJavascript to be called on the WebView's UI thread; the
        // callback fires only after evaluation completes.
        this.webView.evaluateJavascript(this.script.getScript(), new JsValueCallback(this.callback));
        return kotlin.Unit.INSTANCE;
    }
}
