package app.rpc.stub;

import U4.b_2;
import U4.c_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the channel and call options used by a stub.
 */
public abstract class BaseStub<S extends BaseStub<S>> {
    /**
     * Both fields are final, so a stub stays bound to one channel and one set of call options.
     */
    public final c_2 channel;
    public final b_2 callOptions;

    public BaseStub(c_2 channel, b_2 callOptions) {
        // The channel is checked for null before it is stored. callOptions is stored without that
        // step.
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
        this.callOptions = callOptions;
    }
}
