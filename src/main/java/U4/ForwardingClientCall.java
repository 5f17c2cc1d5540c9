package U4;

/**
 * Calls that forward to another call.
 */
public final class ForwardingClientCall {
    private ForwardingClientCall() {
    }

    /**
     * Forwards to the call it was made with.
     */
    public abstract static class SimpleForwardingClientCall<ReqT, RespT> extends ClientCall<ReqT, RespT> {
        public final ClientCall<ReqT, RespT> delegate;

        public SimpleForwardingClientCall(ClientCall<ReqT, RespT> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void start(ClientCall.Listener<RespT> listener, Metadata metadata) {
            delegate.start(listener, metadata);
        }
    }
}
