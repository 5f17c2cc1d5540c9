/*
 * Reads the ByteBuffer held inside the c_2 drawable of a u_2 resource and returns its contents as
 * a byte array wrapped in b_2. All reading goes through read-only views, whose positions are
 * independent, so the source buffer's own position and limit are not moved.
 */
package image.transcode;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.h_2;

import m.u_2;

import data.b_2;

import x.c_2;

public final class BufferBytesTranscoder implements ResourceTranscoder<c_2, byte[]> {
   @Override
   @Nullable
   public final u_2<byte[]> transcode(@NonNull u_2<c_2> resource, @NonNull h_2 options) {
      c_2 drawable = resource.get();
      ByteBuffer source = drawable.a.a.a.d;
      ByteBuffer buffer = source.asReadOnlyBuffer();
      int bufferSize = G.a_2.a;
      G.a_2.b_2 arrayInfo;
      if (!buffer.isReadOnly() && buffer.hasArray()) {
         byte[] array = buffer.array();
         int arrayOffset = buffer.arrayOffset();
         int limit = buffer.limit();
         arrayInfo = new G.a_2.b_2(arrayOffset, limit, array);
      } else {
         arrayInfo = null;
      }

      byte[] bytes;
      // the backing array can be used directly only when it covers exactly the buffer's content
      if (arrayInfo != null && arrayInfo.a == 0) {
         int length = arrayInfo.c.length;
         if (arrayInfo.b == length) {
            bytes = buffer.array();
            return new b_2(bytes);
         }
      }

      // The copy path reads a fresh view from position 0 up to its limit, so a limit of 4096 gives
      // a 4096-byte array; the position reset is cast to Buffer so the call binds to
      // Buffer.position(int).
      ByteBuffer copy = buffer.asReadOnlyBuffer();
      int limit = copy.limit();
      bytes = new byte[limit];
      ((Buffer) copy).position(0);
      copy.get(bytes);
      return new b_2(bytes);
   }
}
