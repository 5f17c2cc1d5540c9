package event;

/** The scan events the analytics log records, under their event names. */
public enum EventType {
    SCAN_STARTED("scan_started"),
    SCAN_FINISHED("scan_finished");

    public final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }
}
