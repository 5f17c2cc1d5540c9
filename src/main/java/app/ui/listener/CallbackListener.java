package app.ui.listener;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Click listener of a binding: passes a click on to the callback with the id of the view's slot.
 */
public final class CallbackListener implements View.OnClickListener {
    public interface Callback {
        void onClick(int viewId);
    }

    @NonNull
    private final Callback callback;
    private final int viewId;

    public CallbackListener(@NonNull Callback callback, int viewId) {
        this.callback = callback;
        this.viewId = viewId;
    }

    @Override
    public void onClick(View view) {
        callback.onClick(viewId);
    }
}
