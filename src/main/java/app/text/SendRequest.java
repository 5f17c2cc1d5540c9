package app.text;

import app.transport.event.Encoding;
import app.transport.event.Event;
import app.transport.event.Transformer;

/** A request to send one event: its transport context and name, the event, its payload transformer and encoding. */
public abstract class SendRequest {
    public abstract TransportContext getTransportContext();

    public abstract String getTransportName();

    public abstract Event<?> getEvent();

    public abstract Transformer<?, byte[]> getTransformer();

    public abstract Encoding getEncoding();
}
