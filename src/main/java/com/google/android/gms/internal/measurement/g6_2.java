package com.google.android.gms.internal.measurement;

/** Holds the one j6_2 flag set; get() returns it. */
public final class g6_2 {
    public static final g6_2 supplier = new g6_2();

    private final j6_2 flags = new j6_2();

    public Object get() {
        return flags;
    }
}
