/*
 * Holds one decoded barcode: its text, raw bytes, located points and format, plus an optional
 * metadata map. The four-argument constructor delegates with an extra int that the target
 * constructor ignores, and toString yields only the text.
 */
package barcode;

import java.util.EnumMap;

public final class Result {
    public final BarcodeFormat format;
    public EnumMap resultMetadata;
    public ResultPoint[] resultPoints;
    public final byte[] rawBytes;
    public final String text;

    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
        this(text, rawBytes, resultPoints, format, 0);
        System.currentTimeMillis();
    }

    public final void putMetadata(ResultMetadataType type, Object object) {
        // The metadata map is created on the first put, so it stays null for results without
        // metadata; a second put of the same type replaces the earlier value.
        if (this.resultMetadata == null) {
            this.resultMetadata = new EnumMap(ResultMetadataType.class);
        }
        this.resultMetadata.put(type, object);
    }

    @Override
    public final String toString() {
        return this.text;
    }

    public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format, int reserved) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.resultPoints = resultPoints;
        this.format = format;
        this.resultMetadata = null;
    }
}
