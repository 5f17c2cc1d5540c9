package util;

/**
 * The 1-based error codes of a fixed code table and their 0-based positions, by which the callers
 * pick a message.
 */
public final class MediaCodes {

    private MediaCodes() {
    }

    /** The codes 1 to count, in table order. */
    public static int[] allCodes(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /** The position of a code in the table; -1 for 0, which stands for no match. */
    public static int categoryOf(int code) {
        return code - 1;
    }
}
