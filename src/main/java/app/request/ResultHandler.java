package app.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carries the result of a finished request to its callback.
 */
public final class ResultHandler {
    @Nullable
    public Callback callback;

    public interface Callback {
        void onResult(@NonNull ResultHandler handler, int statusCode);
    }
}
