package com.google.android.gms.internal.measurement;

/** A flag value; with no flag service here it keeps its default (0). */
public final class U4_2 {
    public long zza() {
        return 0L;
    }
}
