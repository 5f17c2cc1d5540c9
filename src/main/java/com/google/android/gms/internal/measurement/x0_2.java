package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/** The values that measurement settings start from. */
public final class x0_2 {
    public long b;
    public boolean c;
    public String d;
    public String e;
    public String p;
    public Bundle q;
    public String r;
}
