package app.request;

import androidx.annotation.Nullable;

/**
 * Passes the result code of a request to its callback.
 */
public final class ResultHandler {

    @Nullable
    public Callback callback;

    public interface Callback {
        void onResult(ResultHandler handler, int statusCode);
    }
}
