package app.common;

/**
 * The media kinds are numbered from 1 without gaps; values lists the first count of them.
 */
public final class MediaCodes {

    private MediaCodes() {
    }

    /**
     * The numbers 1 to count in ascending order.
     */
    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /**
     * The code stored for a kind: its number less one, so kind 1 is stored as 0.
     */
    public static int getCode(int kind) {
        return kind - 1;
    }
}
