package com.google.android.gms.internal.measurement;

/** Holds the one N4_2 flag set; get() returns it. */
public final class O4_2 {
    public static final O4_2 supplier = new O4_2();

    private final N4_2 flags = new N4_2();

    public Object get() {
        return flags;
    }
}
