package com.google.android.gms.internal.measurement;

/** Holds the one d6_2 flag set; get() returns it. */
public final class a6_2 {
    public static final a6_2 supplier = new a6_2();

    private final d6_2 flags = new d6_2();

    public Object get() {
        return flags;
    }
}
