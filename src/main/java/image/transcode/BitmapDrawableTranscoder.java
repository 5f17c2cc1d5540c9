/*
 * Turns a bitmap resource into a drawable resource by wrapping it, together with the Resources
 * given at construction, in a LazyBitmapDrawableResource; the options are not read.
 */
package image.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;

import engine.Resource;

import t.LazyBitmapDrawableResource;

public final class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
   public final Resources resources;

   public BitmapDrawableTranscoder(@NonNull Resources resources) {
      this.resources = resources;
   }

   @Override
   @Nullable
   public final Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
      // A null input gives a null result rather than a wrapper around nothing.
      return resource == null ? null : new LazyBitmapDrawableResource(this.resources, resource);
   }
}
