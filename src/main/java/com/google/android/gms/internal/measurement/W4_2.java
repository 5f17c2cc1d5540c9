package com.google.android.gms.internal.measurement;

/** Holds the one Z4_2 flag set; get() returns it. */
public final class W4_2 {
    public static final W4_2 supplier = new W4_2();

    private final Z4_2 flags = new Z4_2();

    public Object get() {
        return flags;
    }
}
