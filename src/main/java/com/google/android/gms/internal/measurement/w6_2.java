package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off). */
public final class w6_2 {
    public boolean zzb() {
        return false;
    }
}
