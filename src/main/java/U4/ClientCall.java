package U4;

/**
 * A remote call: start starts it with the listener of its responses and its headers.
 */
public abstract class ClientCall<ReqT, RespT> {
    public abstract void start(Listener<RespT> listener, Metadata metadata);

    /**
     * Listener of a call's responses.
     */
    public abstract static class Listener<T> {
    }
}
