package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off, 0). */
public final class N4_2 {
    public boolean N() {
        return false;
    }

    public boolean q() {
        return false;
    }

    public long G() {
        return 0L;
    }

    public long d() {
        return 0L;
    }

    public boolean m() {
        return false;
    }

    public boolean zzb() {
        return false;
    }

    public boolean C() {
        return false;
    }

    public boolean p() {
        return false;
    }

    public boolean V() {
        return false;
    }

    public long J() {
        return 0L;
    }

    public long F() {
        return 0L;
    }

    public boolean zza() {
        return false;
    }

    public long f() {
        return 0L;
    }

    public long u() {
        return 0L;
    }

    public long T() {
        return 0L;
    }

    public long zzh() {
        return 0L;
    }

    public boolean i() {
        return false;
    }

    public boolean L() {
        return false;
    }
}
