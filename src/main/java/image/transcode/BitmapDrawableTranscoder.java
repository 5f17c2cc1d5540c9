package image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.h_2;

import m.u_2;

import t.n_2;

public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
   public final Resources resources;

   public BitmapDrawableTranscoder(@NonNull Resources resources) {
      this.resources = resources;
   }

   @Override
   @Nullable
   public final u_2<BitmapDrawable> transcode(@NonNull u_2<Bitmap> resource, @NonNull h_2 options) {
      // A null input gives null. Otherwise the same bitmap resource is wrapped using the resources
      // held here.
      return resource == null ? null : new n_2(this.resources, resource);
   }
}
