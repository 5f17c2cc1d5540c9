package printer.flow;

/** Builds the log and error messages that put values after their labels. */
public final class ResultFormatter {
    private ResultFormatter() {
    }

    /** prefix, value, suffix; the caller appends the rest. */
    public static StringBuilder buildMessage(int value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder;
    }

    /** For example "scanResultCode = 0, printResultCode = 1". */
    public static String format(int first, int second, String firstLabel, String secondLabel) {
        return firstLabel + first + secondLabel + second;
    }
}
