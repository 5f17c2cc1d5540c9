package app.util;

import android.content.Context;

/** Prepares a message string from the resources for display. */
public final class StringFormatter {

    private StringFormatter() {
    }

    /** The readable text of message; the resources hold it ready to show, so it comes back as it is. */
    public static String format(Context context, String message) {
        return message;
    }
}
