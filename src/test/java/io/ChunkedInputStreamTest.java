package io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ChunkedInputStreamTest {

    /** Chunk sizes are hex: "10" is sixteen bytes and "a" is ten. */
    @Test
    public void hexChunkSizesAreDecoded() throws IOException {
        String body = "10\r\n0123456789abcdef\r\na\r\nghijklmnop\r\n0\r\n\r\n";
        ChunkedInputStream in = new ChunkedInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.US_ASCII)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        for (int n; (n = in.read(buf, 0, buf.length)) > 0; ) {
            out.write(buf, 0, n);
        }
        assertEquals("0123456789abcdefghijklmnop", out.toString("US-ASCII"));
    }
}
