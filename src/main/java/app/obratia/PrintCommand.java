/*
 * Builds the 104-byte header of a print data command in a caller's buffer, writing each field
 * little-endian through the static helper, with three int parameters taken from the public fields,
 * which must be set first.
 */
package app.obratia;

import java.util.Arrays;

public final class PrintCommand {
    public int paramA;
    public int paramB;
    public int paramC;

    public static void writeLittleEndian(int position, int byteCount, long value, byte[] buffer) {
        for (int i = 0; i < byteCount; i++) {
            // Byte i holds bits i*8 upward, so value 0x0102 with byteCount 2 gives 0x02 then 0x01;
            // bits beyond byteCount*8 are dropped.
            buffer[position + i] = (byte) ((value >>> (i * 8)) & 255);
        }
    }

    /**
     * Writes the 104-byte command header; the total size field counts the header plus {@code length}.
     */
    public final void fillCommand(long offset, long length, byte[] buffer) {
        Arrays.fill(buffer, 0, 104, (byte) 0);
        writeLittleEndian(0, 2, 0L, buffer);
        writeLittleEndian(2, 2, 1L, buffer);
        writeLittleEndian(4, 4, length + 104, buffer);
        writeLittleEndian(8, 4, 0L, buffer);
        writeLittleEndian(12, 4, 1L, buffer);
        writeLittleEndian(16, 4, 0L, buffer);
        writeLittleEndian(20, 4, this.paramA, buffer);
        writeLittleEndian(24, 4, this.paramB, buffer);
        writeLittleEndian(28, 4, this.paramC, buffer);
        writeLittleEndian(96, 4, offset, buffer);
        writeLittleEndian(100, 4, length, buffer);
    }
}
