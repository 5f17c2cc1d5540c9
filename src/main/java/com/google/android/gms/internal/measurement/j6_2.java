package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off). */
public final class j6_2 {
    public boolean zzi() {
        return false;
    }

    public boolean zzf() {
        return false;
    }

    public boolean b() {
        return false;
    }

    public boolean a() {
        return false;
    }
}
