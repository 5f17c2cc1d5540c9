package image.transcode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.h_2;

import java.io.ByteArrayOutputStream;

import m.u_2;

import data.b_2;

public final class BitmapJpegEncoder implements ResourceTranscoder<Bitmap, byte[]> {
   public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
   public final int quality = 100;

   @Override
   @Nullable
   public final u_2<byte[]> transcode(@NonNull u_2<Bitmap> resource, @NonNull h_2 options) {
      Bitmap bitmap = resource.get();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // Always JPEG at quality 100, whatever the options say.
      bitmap.compress(this.format, this.quality, stream);
      // Recycled only after compression has copied the pixels into the stream. The input must not
      // be used after this call.
      resource.recycle();
      byte[] bytes = stream.toByteArray();
      return new b_2(bytes);
   }
}
