package app.rpc.stub;

import U4.CallOptions;
import U4.Channel;

/**
 * Stub base bound to a channel and its call options.
 */
public abstract class ChannelStub<S extends ChannelStub<S>> extends BaseStub<S> {
    /**
     * Only passes the channel and options up. BaseStub does the work on them.
     */
    public ChannelStub(Channel channel, CallOptions callOptions) {
        super(channel, callOptions);
    }
}
