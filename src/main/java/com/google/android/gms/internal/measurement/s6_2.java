package com.google.android.gms.internal.measurement;

/** Holds the one w6_2 flag set; get() returns it. */
public final class s6_2 {
    public static final s6_2 supplier = new s6_2();

    private final w6_2 flags = new w6_2();

    public Object get() {
        return flags;
    }
}
