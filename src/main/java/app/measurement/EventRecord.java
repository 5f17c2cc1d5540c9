/*
 * Mutable holder of an event's name, timestamp, measurement data and params map.
 */
package app.measurement;

import java.util.HashMap;

public final class EventRecord {

    public String name;
    public long timestamp;
    public com.google.android.gms.internal.measurement.MeasurementData measurementData;
    public HashMap params;
}
