package printer.flow;

/**
 * String joins for PDF content streams.
 */
public final class PdfContentBuilder {
    private PdfContentBuilder() {
    }

    /** The prefix, the first number, the middle, the second number, then the suffix. */
    public static String join(int first, int second, String prefix, String middle, String suffix) {
        return prefix + first + middle + second + suffix;
    }
}
