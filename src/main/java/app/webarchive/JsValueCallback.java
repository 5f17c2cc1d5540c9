package app.webarchive;

import android.webkit.ValueCallback;

/**
 * Passes the end of a script evaluation on to the callback. The String result is not handed on.
 */
public final class JsValueCallback implements ValueCallback {
    public final I8.a_2 callback;

    public JsValueCallback(I8.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(Object value) {
        String result = (String) value;
        this.callback.invoke();
    }
}
