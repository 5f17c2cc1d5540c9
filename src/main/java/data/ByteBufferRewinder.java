package data;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

import load.DataRewinder;

/**
 * A {@link DataRewinder} for rewinding {@link ByteBuffer}s to the beginning.
 */
public final class ByteBufferRewinder implements DataRewinder {

  public final ByteBuffer buffer;

  public ByteBufferRewinder(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  @NonNull
  @Override
  public Object rewindAndGet() {
    buffer.position(0);
    return buffer;
  }

  @Override
  public void cleanup() {
    // Do nothing
  }

  /** Factory for producing {@link ByteBufferRewinder}s from {@link ByteBuffer}s. */
  public static final class BufferFactory implements DataRewinder.Factory {
    @NonNull
    @Override
    public Class<ByteBuffer> getDataClass() {
      return ByteBuffer.class;
    }

    @NonNull
    @Override
    public DataRewinder build(Object data) {
      ByteBuffer buffer = (ByteBuffer) data;
      return new ByteBufferRewinder(buffer);
    }
  }
}
