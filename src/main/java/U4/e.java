package U4;

/**
 * A remote call: e starts it with the listener of its responses and its headers.
 */
public abstract class e<ReqT, RespT> {
    public abstract void e(a_2<RespT> listener, N_2 metadata);

    /**
     * Listener of a call's responses.
     */
    public abstract static class a_2<T> {
    }
}
