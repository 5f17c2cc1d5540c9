package com.google.android.gms.internal.measurement;

/** Holds the one U4_2 flag; get() returns it. */
public final class V4_2 {
    public static final V4_2 supplier = new V4_2();
    private final U4_2 flag = new U4_2();

    public Object get() {
        return flag;
    }
}
