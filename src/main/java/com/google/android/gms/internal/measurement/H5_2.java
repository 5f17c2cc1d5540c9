package com.google.android.gms.internal.measurement;

/** Holds the one K5_2 flag set; get() returns it. */
public final class H5_2 {
    public static final H5_2 supplier = new H5_2();

    private final K5_2 flags = new K5_2();

    public Object get() {
        return flags;
    }
}
