package load;

import androidx.annotation.NonNull;

/**
 * Puts a data source back to its start so that it can be read again.
 */
public interface DataRewinder {
    @NonNull
    Object rewindAndGet();

    void cleanup();

    interface Factory {
        @NonNull
        Class<?> getDataClass();

        @NonNull
        DataRewinder build(Object data);
    }
}
