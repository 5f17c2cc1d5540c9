package U4;

/**
 * A channel of remote calls: newCall makes a new call of a method with call options.
 */
public abstract class Channel {
    public abstract <ReqT, RespT> ClientCall<ReqT, RespT> newCall(MethodDescriptor<ReqT, RespT> method, CallOptions callOptions);
}
