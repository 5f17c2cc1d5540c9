package app.measurement;

/**
 * Hands a dialog the controller it reports back to.
 */
public final class RequestBuilder {
    public final Object controller;

    public RequestBuilder(Object controller) {
        this.controller = controller;
    }
}
