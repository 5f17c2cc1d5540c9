/*
 * Builds tags with a "TRuntime." prefix; logFormatted formats its message only when that tag is
 * loggable at DEBUG level.
 */
package app.trace;

import android.util.Log;

public final class TraceLog {
    public static void logFormatted(String tag, String format, Object target) {
        String fullName = "TRuntime.".concat(tag);
        if (Log.isLoggable(fullName, Log.DEBUG)) {
            String str = String.format(format, target);
        }
    }

    public static String getTag(String tag) {
        return "TRuntime.".concat(tag);
    }
}
