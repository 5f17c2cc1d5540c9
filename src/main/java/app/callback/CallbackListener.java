package app.callback;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Click listener of a binding: passes a click on to the callback with its source id.
 */
public final class CallbackListener implements View.OnClickListener {
    public interface Callback {
        void _internalCallbackOnClick(int sourceId);
    }

    @NonNull
    private final Callback callback;
    private final int sourceId;

    public CallbackListener(@NonNull Callback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback._internalCallbackOnClick(sourceId);
    }
}
