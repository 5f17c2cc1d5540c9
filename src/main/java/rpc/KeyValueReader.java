package rpc;

/**
 * A virtual connection to a service, on which calls are made.
 */
public abstract class KeyValueReader {
}
