/*
 * Turns a drawable resource into bytes by picking an encoder from the drawable's runtime type. A
 * BitmapDrawable's bitmap is wrapped in a d_2 with the b_2 held here and JPEG-encoded by
 * BitmapJpegEncoder, a c_2 goes unchanged to BufferBytesTranscoder, and any other drawable yields
 * null. The three collaborators come in through the constructor and are reused on every call.
 */
package image.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.h_2;

import m.u_2;

import n.b_2;

import t.d_2;

import x.c_2;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
   public final b_2 bitmapTranscoder;
   public final BitmapJpegEncoder bitmapBytesEncoder;
   public final BufferBytesTranscoder bufferBytesTranscoder;

   public DrawableBytesTranscoder(@NonNull b_2 bitmapTranscoder, @NonNull BitmapJpegEncoder bitmapBytesEncoder, @NonNull BufferBytesTranscoder bufferBytesTranscoder) {
      this.bitmapTranscoder = bitmapTranscoder;
      this.bitmapBytesEncoder = bitmapBytesEncoder;
      this.bufferBytesTranscoder = bufferBytesTranscoder;
   }

   @Override
   @Nullable
   public final u_2<byte[]> transcode(@NonNull u_2<Drawable> resource, @NonNull h_2 options) {
      Drawable drawable = resource.get();
      u_2<byte[]> result;
      if (drawable instanceof BitmapDrawable) {
         BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
         Bitmap bitmap = bitmapDrawable.getBitmap();
         d_2 bitmapResource;
         if (bitmap != null) {
            // The bitmap gets its own resource wrapper because the JPEG encoder takes a Bitmap
            // resource, reads it and then calls recycle on that wrapper.
            bitmapResource = new d_2(bitmap, this.bitmapTranscoder);
         } else {
            bitmapResource = null;
         }

         BitmapJpegEncoder encoder = this.bitmapBytesEncoder;
         result = encoder.transcode(bitmapResource, options);
      } else {
         if (drawable instanceof c_2) {
            BufferBytesTranscoder gifTranscoder = this.bufferBytesTranscoder;
            // The double cast through the raw u_2 retypes the resource; the instanceof test above
            // is what keeps it correct.
            result = gifTranscoder.transcode((u_2<c_2>) (u_2) resource, options);
         } else {
            result = null;
         }
      }

      return result;
   }
}
