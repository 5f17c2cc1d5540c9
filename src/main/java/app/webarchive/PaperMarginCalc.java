/*
 * Holds the print settings used for margin math: quality, borderless flag, paper size, copies,
 * margins and paper dimensions. It also maps paper sizes to codes and converts hundredths of a
 * millimetre to dots.
 */
package app.webarchive;

import androidx.annotation.VisibleForTesting;

public final class PaperMarginCalc {

    @VisibleForTesting
    public static final int[] portraitBoundsSmall = {300, 340, 500, 340};

    @VisibleForTesting
    public static final int[] landscapeBoundsSmall = {500, 340, 500, 340};

    @VisibleForTesting
    public static final int[] portraitBoundsLarge = {300, 640, 500, 630};

    @VisibleForTesting
    public static final int[] landscapeBoundsLarge = {500, 640, 500, 630};

    public int quality;
    public boolean borderless;
    public int paperSize;
    public int copies;
    public int[] margins;
    public int paperWidth;
    public int paperHeight;

    /**
     * Sizes 1 and 2 map to 4, sizes 3 and 4 map to 1, and any other value throws
     * IllegalStateException.
     */
    public final int getPaperSizeCode() {
        switch (this.paperSize) {
            case 1:
            case 2:
                return 4;
            case 3:
            case 4:
                return 1;
            default:
                throw new IllegalStateException("Unexpected size value: " + this.paperSize);
        }
    }

    /**
     * Scales by 300 per 2540 units: 2540 gives 300.0, and 500 gives about 59.06.
     */
    public static float hundredthMmToDots(int value) {
        return value / 2540.0f * 300.0f;
    }
}
