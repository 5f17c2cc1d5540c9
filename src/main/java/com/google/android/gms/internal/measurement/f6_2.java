package com.google.android.gms.internal.measurement;

/** Holds the one e6_2 flag set; get() returns it. */
public final class f6_2 {
    public static final f6_2 supplier = new f6_2();

    private final e6_2 flags = new e6_2();

    public Object get() {
        return flags;
    }
}
