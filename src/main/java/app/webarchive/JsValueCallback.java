/*
 * Adapts a WebView ValueCallback to a no-argument function: the result is cast to String, then the
 * callback runs.
 */
package app.webarchive;

import android.webkit.ValueCallback;
import kotlin.jvm.functions.Function0;

public final class JsValueCallback implements ValueCallback {
    public final Function0<Object> callback;

    public JsValueCallback(Function0<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        // A non-String value would throw ClassCastException here before the callback runs.
        String result = (String) value;
        this.callback.invoke();
    }
}
