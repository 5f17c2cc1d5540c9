package U4;

/**
 * Intercepts the calls that a channel makes: interceptCall returns the call to use.
 */
public interface ClientInterceptor {
    ClientCall interceptCall(MethodDescriptor method, CallOptions callOptions, Channel channel);
}
