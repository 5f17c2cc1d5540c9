package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off). */
public final class ClientFlagValues {
    public boolean value() {
        return false;
    }
}
