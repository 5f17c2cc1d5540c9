package U4;

/**
 * Describes a remote method with request type ReqT and response type RespT.
 */
public final class MethodDescriptor<ReqT, RespT> {
}
