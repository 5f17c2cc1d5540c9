package com.google.android.gms.internal.measurement;

/** Holds the one a5_2 flag set; get() returns it. */
public final class b5_2 {
    public static final b5_2 supplier = new b5_2();

    private final a5_2 flags = new a5_2();

    public Object get() {
        return flags;
    }
}
