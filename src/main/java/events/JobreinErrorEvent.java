package events;

/** An error event: its type and when it happened. */
public final class JobreinErrorEvent {
    private final int eventType;
    private final long timestamp;

    public JobreinErrorEvent(int eventType, long timestamp) {
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public int eventType() {
        return eventType;
    }

    public long timestamp() {
        return timestamp;
    }
}
