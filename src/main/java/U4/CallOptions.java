package U4;

/**
 * The options of a remote call.
 */
public final class CallOptions {
}
