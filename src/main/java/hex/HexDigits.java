package hex;

/** Two lower-case hex digits for each byte value, the first in the high byte. */
public final class HexDigits {
    public static final int[] BYTE_TO_DIGITS = new int[256];

    static {
        String digits = "0123456789abcdef";
        for (int i = 0; i < 256; i++) {
            BYTE_TO_DIGITS[i] = (digits.charAt(i >> 4) << 8) | digits.charAt(i & 15);
        }
    }
}
