package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off). */
public final class d6_2 {
    public boolean zzf() {
        return false;
    }

    public long a() {
        return 0L;
    }

    public boolean zza() {
        return false;
    }
}
