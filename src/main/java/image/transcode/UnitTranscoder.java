package image.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.h_2;

import m.u_2;

public final class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    public static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

   @Override
   @Nullable
   public final u_2<Z> transcode(@NonNull u_2<Z> resource, @NonNull h_2 options) {
      // Returns the same resource unchanged and makes no copy. The caller keeps ownership.
      return resource;
   }
}
