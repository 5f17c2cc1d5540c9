package app.text;

import app.transport.event.DeliveryMode;

/** Where events are sent: the backend's name, its extra bytes and the delivery priority. */
public abstract class TransportContext {
    public abstract String getBackendName();

    public abstract byte[] getExtras();

    public abstract DeliveryMode getPriority();
}
