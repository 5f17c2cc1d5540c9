package com.google.android.gms.internal.measurement;

/** Flag values; with no flag service here each flag keeps its default (off). */
public final class ServiceFlagValues {
    public boolean primaryValue() {
        return false;
    }

    public boolean secondaryValue() {
        return false;
    }
}
