/*
 * Decodes an HTTP chunked body on demand. When the buffered bytes run out, a read call makes
 * decodeChunked parse one size line from source, copy exactly that many bytes into decoded, and
 * check the CRLF after them. A size line starting with '0' sets ended and consumes the trailer.
 * Reads return at most one chunk's bytes at a time.
 */
package app.net.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChunkedInputStream extends InputStream {

    /**
     * Holds only the most recently decoded chunk and is replaced on each decode.
     */
    public ByteArrayInputStream decoded = null;
    /**
     * Set when the zero-size line is seen; every read method then returns -1 without touching
     * source.
     */
    public boolean ended = false;
    public final InputStream source;

    public ChunkedInputStream(InputStream stream) {
        this.source = stream;
    }

    public final void decodeChunked(InputStream stream) throws IOException {
        byte[] chunkBuffer;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ByteArrayOutputStream lineStream = new ByteArrayOutputStream();
        ByteArrayOutputStream trailerStream = new ByteArrayOutputStream();
        byte[] singleByte = new byte[1];
        // lastChar is the byte expected next, 13 (CR) and then 10 (LF); charCount counts
        // consecutive matches.
        int lastChar = 13;
        int charCount = 0;
        boolean readingLine = false;

        while (true) {
            if (readingLine) {
                // A complete chunk-size line has been read; parse it and read the chunk data
                String line = lineStream.toString();
                String sizeStr;

                // Chunk extensions after ';' are dropped, so "1a;name=v" yields the size text
                // "1a".
                if (line.contains(";")) {
                    sizeStr = line.substring(0, line.indexOf(59));
                    line.substring(line.indexOf(59) + 1);
                } else {
                    sizeStr = line.trim();
                }

                Integer chunkSize;
                try {
                    // The size is hex, so "1a" decodes as 0x1a = 26; text that isn't hex or
                    // overflows an int becomes a NumberFormatException.
                    chunkSize = Integer.decode("0x" + sizeStr);
                } catch (NumberFormatException e) {
                    throw new NumberFormatException("Malformed chunked-body.");
                }
                if (chunkSize < 0) {
                    throw new NumberFormatException("Malformed chunked-body.");
                }

                int bytesRead = 0;
                // The buffer is capped at 8192 bytes, so a large chunk is copied over several
                // reads.
                chunkBuffer = new byte[Math.min(chunkSize, 8192)];
                do {
                    int count = stream.read(chunkBuffer, 0, Math.min(chunkBuffer.length, chunkSize - bytesRead));
                    if (count == -1) break;
                    bytesRead += count;
                    output.write(chunkBuffer, 0, count);
                } while (bytesRead < chunkSize);

                if (bytesRead != chunkSize) {
                    throw new IOException("Malformed chunked-body.");
                }

                int nextByte = stream.read();
                int afterNext = stream.read();

                // Each chunk's data must be followed directly by CR LF (13, 10).
                if (nextByte != 13 || afterNext != 10) {
                    throw new IOException("Malformed chunked-body.");
                }
                break;
            }

            // Collect the chunk-size line byte by byte until CRLF
            int bytesReadCount = stream.read(singleByte, 0, 1);
            if (bytesReadCount != -1) {
                byte c = singleByte[0];
                // For "1a\r\n", the CR matches and switches lastChar to 10, then the LF raises
                // charCount to 2 and ends the line; any other byte resets the expectation to CR.
                if (c == lastChar) {
                    charCount++;
                    if (charCount > 1) {
                        readingLine = true;
                    } else if (charCount % 2 != 0) {
                        lastChar = 10;
                    } else {
                        lastChar = 13;
                    }
                } else {
                    charCount = 0;
                    lastChar = 13;
                }

                lineStream.write(c);
                // A line starting with '0' marks the last chunk
                if (lineStream.size() == 1 && lineStream.toByteArray()[0] == 48) {
                    ended = true;
                    break;
                }
            }
            // If source ends before a full size line, decoded is left empty, so the caller's read
            // returns -1 while ended stays false.
            if (bytesReadCount == -1) break;
        }

        if (ended) {
            // Consume the trailer up to the final empty line
            int trailerCount = 0;
            lastChar = 13;
            while (true) {
                int len = stream.read(singleByte, 0, 1);
                if (len != -1) {
                    byte c = singleByte[0];
                    if (c == lastChar) {
                        trailerCount++;
                        // The trailer ends at CR LF CR LF, whose four matches bring trailerCount
                        // to 4; any header byte in between resets the count.
                        if (trailerCount > 3) {
                            trailerStream.write(c);
                            break;
                        } else if (trailerCount % 2 != 0) {
                            lastChar = 10;
                        } else {
                            lastChar = 13;
                        }
                    } else {
                        trailerCount = 0;
                        lastChar = 13;
                    }
                    trailerStream.write(singleByte, 0, len);
                }
                if (len == -1) break;
            }
        }

        decoded = new ByteArrayInputStream(output.toByteArray());
    }

    @Override
    public final int read() throws IOException {
        if (ended) return -1;
        if (decoded == null || decoded.available() <= 0) {
            decodeChunked(source);
        }
        return decoded.read();
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        if (ended) return -1;
        if (decoded == null || decoded.available() <= 0) {
            decodeChunked(source);
        }
        return decoded.read(buffer);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (ended) return -1;
        if (decoded == null || decoded.available() <= 0) {
            decodeChunked(source);
        }
        return decoded.read(buffer, offset, length);
    }
}
