package com.google.android.gms.internal.measurement;

/** String checks. */
public final class h3_2 {
    /** True when the text is null or empty. */
    public static boolean a(String text) {
        return text == null || text.isEmpty();
    }
}
