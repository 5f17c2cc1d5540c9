package com.google.android.gms.internal.measurement;

/** String checks. */
public final class StringChecks {
    /** True when the text is null or empty. */
    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
