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
}
