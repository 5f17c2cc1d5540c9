package com.google.android.gms.internal.measurement;

/** Holds the one SdkFlagValues flag set; get() returns it. */
public final class SdkFlags {
    public static final SdkFlags supplier = new SdkFlags();

    private final SdkFlagValues flags = new SdkFlagValues();

    public Object get() {
        return flags;
    }
}
