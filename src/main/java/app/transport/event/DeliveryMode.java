package app.transport.event;

public enum DeliveryMode {
    DEFAULT
}
