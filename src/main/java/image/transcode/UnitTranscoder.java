/*
 * Identity transcoder: transcode hands back the same resource object it receives, ignoring
 * options, and INSTANCE is one shared instance.
 */
package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;

import engine.Resource;

public final class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    public static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

   @Override
   @Nullable
   public final Resource<Z> transcode(@NonNull Resource<Z> resource, @NonNull Options options) {
      return resource;
   }
}
