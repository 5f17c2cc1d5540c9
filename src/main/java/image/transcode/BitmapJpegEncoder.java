/*
 * Encodes a bitmap resource as JPEG at quality 100 into an in-memory byte array and returns it as
 * a ByteArrayResource; the options are not read.
 */
package image.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;

import java.io.ByteArrayOutputStream;

import engine.Resource;

import data.ByteArrayResource;

public final class BitmapJpegEncoder implements ResourceTranscoder<Bitmap, byte[]> {
   public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
   public final int quality = 100;

   @Override
   @Nullable
   public final Resource<byte[]> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
      Bitmap bitmap = resource.get();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      bitmap.compress(this.format, this.quality, stream);
      // The input is recycled only after compress has finished reading the bitmap, by which point
      // the encoded bytes already sit in the stream.
      resource.recycle();
      byte[] bytes = stream.toByteArray();
      return new ByteArrayResource(bytes);
   }
}
