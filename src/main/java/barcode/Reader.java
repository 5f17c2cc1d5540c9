/*
 * Decodes a binary image under optional hints and clears any reader state.
 */
package barcode;

import java.util.EnumMap;

public interface Reader {
    Result decode(BinaryBitmap image, EnumMap hints) throws FormatException, ChecksumException, NotFoundException;

    void reset();
}
