package app.rpc.stub;

import U4.b_2;
import U4.c_2;

/**
 * Stub base bound to a channel and its call options.
 */
public abstract class ChannelStub<S extends ChannelStub<S>> extends BaseStub<S> {
    /**
     * Only passes the channel and options up. BaseStub does the work on them.
     */
    public ChannelStub(c_2 channel, b_2 callOptions) {
        super(channel, callOptions);
    }
}
