package app.webarchive;

import android.webkit.ValueCallback;

public final class InvokeOnResultCallback implements ValueCallback {
    public final HarvestStart action;

    public InvokeOnResultCallback(HarvestStart action) {
        this.action = action;
    }

    /**
     * The string result is ignored; any value, even null, runs the action.
     */
    public final void onReceiveValue(Object value) {
        String it = (String) value;
        this.action.invoke();
    }
}
