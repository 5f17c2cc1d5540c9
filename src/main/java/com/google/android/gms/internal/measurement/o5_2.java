package com.google.android.gms.internal.measurement;

/** Holds the one r5_2 flag set; get() returns it. */
public final class o5_2 {
    public static final o5_2 supplier = new o5_2();

    private final r5_2 flags = new r5_2();

    public Object get() {
        return flags;
    }
}
