/*
 * Decodes a MaxiCode symbol only when the hints contain PURE_BARCODE. It finds the bounding box of
 * black pixels, samples a 30 by 33 module grid, packs the sampled bits into 144 six-bit codewords
 * through MaxiCodeGrid's position table, and runs the decoder's correct over the codeword blocks.
 * The mode in the first codeword chooses the block sizes and how the result text is assembled from
 * the datawords through KeyValueReader. The only state held is the decoder instance, so reset has
 * nothing to clear.
 */
package decode.maxicode;

import barcode.BarcodeFormat;
import barcode.BinaryBitmap;
import barcode.ChecksumException;
import barcode.DecodeHintType;
import barcode.FormatException;
import barcode.NotFoundException;
import barcode.Reader;
import barcode.Result;
import barcode.ResultMetadataType;
import barcode.ResultPoint;
import decode.maxicode.decoder.KeyValueReader;
import decode.maxicode.decoder.MaxiCodeDecoder;
import decode.maxicode.decoder.MaxiCodeGrid;

import geometry.BitMatrix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EnumMap;

public final class MaxiCodeReader implements Reader {

    /**
     * An empty array is passed to Result because this reader reports no point locations.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    public final MaxiCodeDecoder decoder = new MaxiCodeDecoder();

    @Override
    public final void reset() {
    }

    @Override
    public final Result decode(BinaryBitmap image, EnumMap enumMap) throws FormatException, ChecksumException, NotFoundException {
        // Without the hint, or with a null hint map, decoding ends in NotFoundException.
        if (enumMap != null && enumMap.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix matrix = image.getBlackMatrix();
            // Bounding box of all set bits
            int left = matrix.width;
            int top = matrix.height;
            int right = -1;
            int bottom = -1;
            for (int row = 0; row < matrix.height; row++) {
                int rowOffset = matrix.rowSize * row;
                for (int column = 0; column < matrix.rowSize; column++) {
                    int theBits = matrix.bits[rowOffset + column];
                    if (theBits != 0) {
                        if (row < top) {
                            top = row;
                        }
                        if (row > bottom) {
                            bottom = row;
                        }
                        // Each int of a row holds 32 pixels, so word column c starts at pixel c
                        // times 32. For example, column 1 holding only bit 3 gives a left edge of
                        // 35.
                        int bitOffset = column << 5;
                        if (bitOffset < left) {
                            int bit = 0;
                            // This loop finds the lowest set bit, and it ends because theBits is
                            // nonzero.
                            while ((theBits << (31 - bit)) == 0) {
                                bit++;
                            }
                            if (bitOffset + bit < left) {
                                left = bitOffset + bit;
                            }
                        }
                        if (bitOffset + 31 > right) {
                            int bit2 = 31;
                            // This loop finds the highest set bit, which gives the rightmost black
                            // pixel in the word.
                            while ((theBits >>> bit2) == 0) {
                                bit2--;
                            }
                            if (bitOffset + bit2 > right) {
                                right = bitOffset + bit2;
                            }
                        }
                    }
                }
            }
            int[] rectangle = null;
            if (right >= left && bottom >= top) {
                // Width and height count pixels inclusively, so left 10 and right 69 give a width
                // of 60.
                rectangle = new int[]{left, top, right - left + 1, bottom - top + 1};
            }
            if (rectangle == null) {
                throw NotFoundException.INSTANCE;
            }
            int left2 = rectangle[0];
            int top2 = rectangle[1];
            int width = rectangle[2];
            int height = rectangle[3];
            // Sample the 30x33 module grid; odd rows are shifted by half a module
            int[] bits2 = new int[33];
            for (int y = 0; y < 33; y++) {
                // Each sample is taken at a module centre. With width 60 and height 66, row 0
                // column 0 samples at offset (1, 1), while odd row 1 column 0 samples at (2, 3)
                // because of its half-module shift.
                int iy = top2 + (((y * height) + (height / 2)) / 33);
                for (int x = 0; x < 30; x++) {
                    int ix = left2 + (((x * width) + (width / 2) + (((y & 1) * width) / 2)) / 30);
                    if (matrix.get(ix, iy)) {
                        // Since x is below 30, x / 32 is always 0, so each grid row fits in the
                        // single int bits2[y].
                        bits2[x / 32 + y] = bits2[x / 32 + y] | (1 << (x & 0x1f));
                    }
                }
            }
            MaxiCodeDecoder keyValueReader = this.decoder;
            byte[] bytes = new byte[144];
            for (int y2 = 0; y2 < 33; y2++) {
                int[] gridPositions = MaxiCodeGrid.gridPositions[y2];
                for (int x2 = 0; x2 < 30; x2++) {
                    int index = gridPositions[x2];
                    // A negative grid index marks a cell that holds no data. Bits are packed most
                    // significant first, so index 13 sets bit 4 (value 16) of codeword 2.
                    if (index >= 0 && ((bits2[x2 / 32 + y2] >>> (x2 & 0x1f)) & 1) != 0) {
                        bytes[index / 6] = (byte) (bytes[index / 6] | (1 << (5 - (index % 6))));
                    }
                }
            }
            // The mode is read from bytes[0] only after the first 20 codewords have been through
            // correct.
            keyValueReader.correct(bytes, 0, 10, 10, 0);
            int mode = bytes[0] & 15;
            byte[] datawords;
            switch (mode) {
                case 2:
                case 3:
                case 4:
                    // Both mode groups split the 124 codewords after index 20, as 84 plus 40 or 68
                    // plus 56.
                    keyValueReader.correct(bytes, 20, 84, 40, 1);
                    keyValueReader.correct(bytes, 20, 84, 40, 2);
                    datawords = new byte[94];
                    break;
                case 5:
                    keyValueReader.correct(bytes, 20, 68, 56, 1);
                    keyValueReader.correct(bytes, 20, 68, 56, 2);
                    datawords = new byte[78];
                    break;
                default:
                    throw FormatException.getFormatInstance();
            }
            // The datawords are the first 10 codewords followed by the data part of the second
            // block, giving 94 for modes 2 to 4 and 78 for mode 5.
            System.arraycopy(bytes, 0, datawords, 0, 10);
            System.arraycopy(bytes, 20, datawords, 10, datawords.length - 10);
            StringBuilder development = new StringBuilder(144);
            switch (mode) {
                case 2:
                case 3:
                    String highest;
                    if (mode == 2) {
                        // In mode 2, the second value is formatted as a number zero-padded to as
                        // many digits as the first getBits value gives.
                        highest = (new DecimalFormat("0000000000".substring(0, KeyValueReader.getBits(datawords, new byte[]{39, 40, 41, 42, 31, 32})))).format((long) KeyValueReader.getBits(datawords, new byte[]{33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17, 18, 7, 8, 9, 10, 11, 12, 1, 2}));
                    } else {
                        String[] sets = KeyValueReader.charSets;
                        // In mode 3, six getBits values each index a character in the first
                        // character set.
                        highest = String.valueOf(new char[]{sets[0].charAt(KeyValueReader.getBits(datawords, new byte[]{39, 40, 41, 42, 31, 32})), sets[0].charAt(KeyValueReader.getBits(datawords, new byte[]{33, 34, 35, 36, 25, 26})), sets[0].charAt(KeyValueReader.getBits(datawords, new byte[]{27, 28, 29, 30, 19, 20})), sets[0].charAt(KeyValueReader.getBits(datawords, new byte[]{21, 22, 23, 24, 13, 14})), sets[0].charAt(KeyValueReader.getBits(datawords, new byte[]{15, 16, 17, 18, 7, 8})), sets[0].charAt(KeyValueReader.getBits(datawords, new byte[]{9, 10, 11, 12, 1, 2}))});
                    }
                    NumberFormat bitmask = new DecimalFormat("000");
                    // Both values are zero-padded to three digits, so 7 becomes "007".
                    String hex = bitmask.format((long) KeyValueReader.getBits(datawords, new byte[]{53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
                    String kernel = bitmask.format((long) KeyValueReader.getBits(datawords, new byte[]{55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
                    development.append(KeyValueReader.decodeText(10, 84, datawords));
                    // The three fields go in front of the decoded text. When the text begins with
                    // the seven-character prefix, they go in at index 9 instead, two characters
                    // past that prefix.
                    if (!development.toString().startsWith("[)>\u001e01\u001d")) {
                        development.insert(0, highest + "\u001d" + hex + "\u001d" + kernel + "\u001d");
                        break;
                    } else {
                        development.insert(9, highest + "\u001d" + hex + "\u001d" + kernel + "\u001d");
                        break;
                    }
                case 4:
                    development.append(KeyValueReader.decodeText(1, 93, datawords));
                    break;
                case 5:
                    development.append(KeyValueReader.decodeText(1, 77, datawords));
                    break;
            }
            Result result = new Result(development.toString(), datawords, NO_POINTS, BarcodeFormat.MAXICODE);
            // The mode number is reported as the error correction level metadata.
            String ecLevel = String.valueOf(mode);
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return result;
        }
        throw NotFoundException.INSTANCE;
    }
}
