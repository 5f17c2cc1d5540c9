package U4;

/**
 * Calls that forward to another call.
 */
public final class t_2 {
    private t_2() {
    }

    /**
     * Forwards to the call it was made with.
     */
    public abstract static class a_2<ReqT, RespT> extends e<ReqT, RespT> {
        public final e<ReqT, RespT> a;

        public a_2(e<ReqT, RespT> delegate) {
            this.a = delegate;
        }

        @Override
        public void e(e.a_2<RespT> listener, N_2 metadata) {
            a.e(listener, metadata);
        }
    }
}
