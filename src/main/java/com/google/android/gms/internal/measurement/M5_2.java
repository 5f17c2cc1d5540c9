package com.google.android.gms.internal.measurement;

/** Holds the one L5_2 flag set; get() returns it. */
public final class M5_2 {
    public static final M5_2 supplier = new M5_2();

    private final L5_2 flags = new L5_2();

    public Object get() {
        return flags;
    }
}
