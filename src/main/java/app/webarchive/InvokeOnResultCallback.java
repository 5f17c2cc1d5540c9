/*
 * Adapts a Kotlin no-argument function to a WebView ValueCallback, running the action each time a
 * string result arrives and ignoring the value itself.
 */
package app.webarchive;

import android.webkit.ValueCallback;

public final class InvokeOnResultCallback implements ValueCallback<String> {
    public final kotlin.jvm.functions.Function0<?> action;

    public InvokeOnResultCallback(kotlin.jvm.functions.Function0<?> action) {
        this.action = action;
    }

    public final void onReceiveValue(String value) {
        String it = value;
        this.action.invoke();
    }
}
