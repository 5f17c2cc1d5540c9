package rpc;

/**
 * Abstract base class for all endpoints.
 */
public abstract class Endpoint extends KeyValueReader {
}
