package app.rpc.stub;

import U4.N_2;
import U4.O_2;
import U4.e;
import U4.f;
import U4.t_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Interceptor that adds fixed extra headers to every call it creates.
 */
public final class HeaderInterceptor implements f {
    /**
     * The same headers object is merged into every call this interceptor creates.
     */
    public final N_2 extraHeaders;

    public HeaderInterceptor(N_2 extraHeaders) {
        Intrinsics.checkNotNullParameter(extraHeaders, "extraHeaders");
        this.extraHeaders = extraHeaders;
    }

    @Override
    public final HeaderClientCall a(O_2 methodDescriptor, U4.b_2 callOptions, U4.c_2 channel) {
        // Each call made by the channel is wrapped, so the headers are added when the call starts.
        return new HeaderClientCall<>(channel.f(methodDescriptor, callOptions));
    }

    public final class HeaderClientCall<ReqT, RespT> extends t_2.a_2<ReqT, RespT> {
        public HeaderClientCall(e<ReqT, RespT> clientCall) {
            super(clientCall);
        }

        @Override
        public final void e(e.a_2<RespT> listener, N_2 metadata) {
            // merge the extra headers before starting the wrapped call
            metadata.d(HeaderInterceptor.this.extraHeaders);
            a.e(listener, metadata);
        }
    }
}
