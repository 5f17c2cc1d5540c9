package text;

/**
 * StringBuilder helpers for building labelled log text.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /**
     * Gives label1 + value1 + label2 + value2 + label3, in a builder so the caller can append the
     * value for label3.
     */
    public static StringBuilder appendLabeled(int value1, int value2, String label1, String label2, String label3) {
        return new StringBuilder().append(label1).append(value1).append(label2).append(value2).append(label3);
    }
}
