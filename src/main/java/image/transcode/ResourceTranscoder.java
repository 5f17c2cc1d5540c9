package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.h_2;

import m.u_2;

/**
 * Converts a resource of type Z into one of type R. The result may be null when conversion is not
 * possible.
 */
public interface ResourceTranscoder<Z, R> {
   @Nullable
   u_2<R> transcode(@NonNull u_2<Z> resource, @NonNull h_2 options);
}
