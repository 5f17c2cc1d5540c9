package com.google.android.gms.internal.measurement;

/** Holds the one p6_2 flag set; get() returns it. */
public final class m6_2 {
    public static final m6_2 supplier = new m6_2();

    private final p6_2 flags = new p6_2();

    public Object get() {
        return flags;
    }
}
