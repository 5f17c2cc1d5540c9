package status;

/**
 * Setting values of the capture revise screen as the dialogs and the save step take them.
 */
public final class PowerStatus {
    private PowerStatus() {
    }

    /** The list position of a correction mode (1 document, 2 and 3 whiteboard, 4 none). */
    public static int toIndex(int correctionMode) {
        return correctionMode - 1;
    }

    /** The JPEG quality of a compression mode (1 original, 2 low, 3 high). */
    public static int toCompressionRate(int compressionMode) {
        switch (compressionMode) {
            case 2:
                return 50;
            case 3:
                return 10;
            default:
                return 95;
        }
    }
}
