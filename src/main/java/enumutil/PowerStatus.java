package enumutil;

/**
 * The scan top screen's kinds: its codes (scan state 1 idle, 2 scanning; opening 1 afresh, 2 to
 * scan on, 3 to complete) run from 1, and their switch cases from 0.
 */
public final class PowerStatus {

    private static final int[] SCAN_TOP_ROWS = {1, 2, 3, 4, 5, 6};

    private PowerStatus() {
    }

    /** The switch case of a 1-based code. */
    public static int ordinal(int code) {
        return code - 1;
    }

    /** The status type (0 to 4) of a MEAP scan screen's state (1 to 5). */
    public static int statusOf(int scanState) {
        return scanState - 1;
    }

    /** The codes of the setting rows, by row: input, colour, resolution, size, format, both sides. */
    public static int[] scanTopRowValues() {
        return SCAN_TOP_ROWS;
    }

    /** The tag of an alert of an external scan request: 5 a failure, 6 only one file returned. */
    public static String alertTag(int type) {
        return type == 6 ? "SCAN_SHARE_ONLY_ONE_FILE_WANING_ALERT_TAG" : "SCAN_SHARE_ERROR_ALERT_TAG";
    }
}
