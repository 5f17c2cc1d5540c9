/*
 * Plain mutable holder of a record's type, id and millisecond timings.
 */
package app.measurement;

public final class TimingRecord {

    public long type;
    public long id;
    public long triggerTimeMs;
    public long lastTriggeredTimeMs;
    public long timeoutMs;
    public long timeToLiveMs;
}
