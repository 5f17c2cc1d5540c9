/*
 * Wraps each call the channel creates so that, when the call starts, a fixed set of extra headers
 * is merged into its outgoing metadata before the wrapped call starts. The headers are given once
 * at construction and shared by every call.
 */
package app.rpc.stub;

import U4.Metadata;
import U4.MethodDescriptor;
import U4.ClientCall;
import U4.ClientInterceptor;
import U4.ForwardingClientCall;

import kotlin.jvm.internal.Intrinsics;

/**
 * Interceptor that adds fixed extra headers to every call it creates.
 */
public final class HeaderInterceptor implements ClientInterceptor {
    public final Metadata extraHeaders;

    public HeaderInterceptor(Metadata extraHeaders) {
        // A null header set is rejected here, so start can merge without checking.
        Intrinsics.checkNotNullParameter(extraHeaders, "extraHeaders");
        this.extraHeaders = extraHeaders;
    }

    @Override
    public final HeaderClientCall interceptCall(MethodDescriptor methodDescriptor, U4.CallOptions callOptions, U4.Channel channel) {
        // Each call gets its own wrapper around the channel's new call.
        return new HeaderClientCall<>(channel.newCall(methodDescriptor, callOptions));
    }

    public final class HeaderClientCall<ReqT, RespT> extends ForwardingClientCall.SimpleForwardingClientCall<ReqT, RespT> {
        public HeaderClientCall(ClientCall<ReqT, RespT> clientCall) {
            super(clientCall);
        }

        @Override
        public final void start(ClientCall.Listener<RespT> listener, Metadata metadata) {
            // merge the extra headers before starting the wrapped call
            metadata.merge(HeaderInterceptor.this.extraHeaders);
            delegate.start(listener, metadata);
        }
    }
}
