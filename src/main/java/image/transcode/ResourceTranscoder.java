/*
 * Converts a Z resource into an R resource under the given options, or returns null.
 */
package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;

import engine.Resource;

public interface ResourceTranscoder<Z, R> {
   @Nullable
   Resource<R> transcode(@NonNull Resource<Z> resource, @NonNull Options options);
}
