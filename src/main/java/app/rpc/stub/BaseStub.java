package app.rpc.stub;

import U4.CallOptions;
import U4.Channel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the channel and call options used by a stub.
 */
public abstract class BaseStub<S extends BaseStub<S>> {
    /**
     * Both fields are final, so a stub stays bound to one channel and one set of call options.
     */
    public final Channel channel;
    public final CallOptions callOptions;

    public BaseStub(Channel channel, CallOptions callOptions) {
        // The channel is checked for null before it is stored. callOptions is stored without that
        // step.
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
        this.callOptions = callOptions;
    }
}
