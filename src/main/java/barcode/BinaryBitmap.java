package barcode;

/**
 * The image handed to a Reader: the luminance of its pixels.
 */
public final class BinaryBitmap {
    public final LuminanceSource source;

    public BinaryBitmap(LuminanceSource source) {
        this.source = source;
    }
}
