package jp.co.fenrovex.ij.libeishelper.jni;

/**
 * This class is providing to output of log.
 * This is similar operation of EISLog.
 */
public class Mes {
    /** unofficial flag (output of log) */
    private static final Boolean SHOWLOG = true;
    /**
     * Builds the log text with the caller's method name and line number.
     *
     * @param text output data
     * @return log text
     */
    private static String StackData(final String text) {
        // Index 2 is the caller of the public log method: [0] is StackData and [1] is d, e, i, v
        // or w. Adding another wrapper level would report the wrong frame.
        final StackTraceElement[] e = new Throwable().getStackTrace();
        final String stackData = e[2].getMethodName()
                + "(" + e[2].getLineNumber() + ")";

        // Null or empty text gives only "method(line)".
        return (text != null && !text.equals(""))
                ? text + " ===> " + stackData
                : stackData;
    }

    /**
     * Provides methods output to log.
     *
     * @param text output data
     */
    public static void d(final String text) {
        if (!SHOWLOG) {
            return;
        }

        final String extra = StackData(text);
        if (extra != null) {
            getTag();
        }
    }
    /**
     * Provides methods output to log.
     *
     * @param text output data
     */
    public static void ds(final String text) {
        if (!SHOWLOG) {
            return;
        }

        // ds skips the stack lookup and only checks text for null.
        if (text != null) {
            getTag();
        }
    }

    /**
     * This is an alternative to error of Log.
     *
     * @param o data
     */
    public static void e(final String o) {
        // Unlike the other levels, e does not check SHOWLOG.
        final String extra = StackData(o);
        if (extra != null) {
            getTag();
        }
    }

    /**
     * Gets information of tag.
     *
     * @return tag data
     */
    private static String getTag() {
        // Index 2 skips getTag and the log method itself, so this is the file name of the code
        // that called the logger.
        return new Throwable().getStackTrace()[2].getFileName();
    }

    /**
     * This is an alternative to info of Log.
     *
     * @param o data
     */
    public static void i(final String o) {
        if (!SHOWLOG) {
            return;
        }

        final String extra = StackData(o);
        if (extra != null) {
            getTag();
        }
    }

    /**
     * This is an alternative to verbose of Log.
     *
     * @param o data
     */
    public static void v(final String o) {
        if (!SHOWLOG) {
            return;
        }

        final String extra = StackData(o);
        if (extra != null) {
            getTag();
        }
    }

    /**
     * This is an alternative to warn of Log.
     *
     * @param o data
     */
    public static void w(final String o) {
        if (!SHOWLOG) {
            return;
        }

        final String extra = StackData(o);
        if (extra != null) {
            getTag();
        }
    }
}
