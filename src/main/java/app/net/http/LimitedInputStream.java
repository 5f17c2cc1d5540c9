/*
 * Caps how many bytes can be read from the wrapped stream. position counts the bytes handed out,
 * and every read returns -1 once it reaches limit. There is no constructor, so callers must set
 * stream and limit before reading.
 */
package app.net.http;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {

    public InputStream stream;
    public int limit;
    public int position;

    @Override
    public final int read() throws IOException {
        if (position >= limit) return -1;
        int count = position + 1;
        position = count;
        return stream.read();
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        if (position >= limit) return -1;
        // The limit is checked before reading, and the requested length is reduced to
        // what remains.
        int count = stream.read(buffer, 0, Math.min(buffer.length, limit - position));
        if (count > 0) position += count;
        return count;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (position >= limit) return -1;
        // With limit 10, position 8 and length 100, at most 2 bytes are requested.
        int count = stream.read(buffer, offset, Math.min(length, limit - position));
        if (count > 0) position += count;
        return count;
    }
}
