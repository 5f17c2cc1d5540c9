package com.google.android.gms.internal.measurement;

/** Holds the one f5_2 flag set; get() returns it. */
public final class c5_2 {
    public static final c5_2 supplier = new c5_2();

    private final f5_2 flags = new f5_2();

    public Object get() {
        return flags;
    }
}
