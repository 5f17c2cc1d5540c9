package com.google.android.gms.internal.measurement;

/** Holds the one ServiceFlagValues flag set; get() returns it. */
public final class ServiceFlags {
    public static final ServiceFlags supplier = new ServiceFlags();

    private final ServiceFlagValues flags = new ServiceFlagValues();

    public Object get() {
        return flags;
    }
}
