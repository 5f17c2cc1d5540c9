package app.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import engine.Resource;

/**
 * Decodes a source into a resource.
 */
public interface ResourceDecoder {
    boolean handles(@NonNull Object source, @NonNull Options options);

    @Nullable
    Resource decode(@NonNull Object source, int width, int height, @NonNull Options options);
}
