package util;

public final class MathUtil {
    private MathUtil() {
    }

    /** (a * b - c) / divisor. */
    public static float crossDiv(float a, float b, float c, float divisor) {
        return (a * b - c) / divisor;
    }
}
