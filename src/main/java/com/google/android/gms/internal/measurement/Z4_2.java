package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off). */
public final class Z4_2 {
    public boolean a() {
        return false;
    }
}
