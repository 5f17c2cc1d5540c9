package com.google.android.gms.internal.measurement;

/** Holds the one ClientFlagValues flag set; get() returns it. */
public final class ClientFlags {
    public static final ClientFlags supplier = new ClientFlags();

    private final ClientFlagValues flags = new ClientFlagValues();

    public Object get() {
        return flags;
    }
}
