package com.google.android.gms.internal.measurement;

/** The measurement data that an event record carries. */
public final class MeasurementData {
}
