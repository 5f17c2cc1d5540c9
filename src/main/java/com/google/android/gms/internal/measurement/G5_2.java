package com.google.android.gms.internal.measurement;

/** Holds the one F5_2 flag set; get() returns it. */
public final class G5_2 {
    public static final G5_2 supplier = new G5_2();

    private final F5_2 flags = new F5_2();

    public Object get() {
        return flags;
    }
}
