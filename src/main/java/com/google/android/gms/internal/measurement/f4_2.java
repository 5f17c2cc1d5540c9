package com.google.android.gms.internal.measurement;

/** A type that the unsigned-number parser takes; it asks nothing of it. */
public interface f4_2 {
}
