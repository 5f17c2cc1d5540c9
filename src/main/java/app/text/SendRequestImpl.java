/*
 * An immutable value object bundling what is needed to send one event: transport context,
 * transport name, event, a transformer to bytes, and encoding. equals compares all five fields
 * through the SendRequest getters, so it can match any SendRequest implementation. hashCode mixes
 * the same five fields.
 */
package app.text;

import app.transport.event.Encoding;
import app.transport.event.Event;
import app.transport.event.Transformer;

public final class SendRequestImpl extends SendRequest {

    public final TransportContextImpl transportContext;
    public final String transportName;
    public final Event<?> event;
    public final Transformer<?, byte[]> transformer;
    public final Encoding encoding;

    /**
     * All five arguments must be non-null, since equals, hashCode and the getters rely on each
     * field being present.
     */
    public SendRequestImpl(TransportContextImpl transportContext, String transportName, Event<?> event, Transformer transformer, Encoding encoding) {
        this.transportContext = transportContext;
        this.transportName = transportName;
        this.event = event;
        this.transformer = transformer;
        this.encoding = encoding;
    }

    @Override // SendRequest
    public final Encoding getEncoding() {
        return this.encoding;
    }

    @Override // SendRequest
    public final Event<?> getEvent() {
        return this.event;
    }

    @Override // SendRequest
    public final Transformer<?, byte[]> getTransformer() {
        return this.transformer;
    }

    @Override // SendRequest
    public final TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override // SendRequest
    public final String getTransportName() {
        return this.transportName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SendRequest) {
            SendRequest sendRequest = (SendRequest) obj;
            // Fields are compared in order, stopping at the first mismatch. Transformers are
            // compared with their own equals, so two distinct instances differ unless that class
            // defines equality.
            return this.transportContext.equals(sendRequest.getTransportContext()) && this.transportName.equals(sendRequest.getTransportName()) && this.event.equals(sendRequest.getEvent()) && this.transformer.equals(sendRequest.getTransformer()) && this.encoding.equals(sendRequest.getEncoding());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step XORs a field's hash into the running value and multiplies by 1000003, starting
        // from transportContext.hashCode() ^ 1000003. Because it uses exactly the fields equals
        // compares, equal requests always hash alike.
        return ((((((((this.transportContext.hashCode() ^ 1000003) * 1000003) ^ this.transportName.hashCode()) * 1000003) ^ this.event.hashCode()) * 1000003) ^ this.transformer.hashCode()) * 1000003) ^ this.encoding.hashCode();
    }

    @Override
    public final String toString() {
        return "SendRequest{transportContext=" + this.transportContext + ", transportName=" + this.transportName + ", event=" + this.event + ", transformer=" + this.transformer + ", encoding=" + this.encoding + "}";
    }
}
