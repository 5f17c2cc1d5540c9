package core;

/**
 * Type that a holder of results of type T also takes.
 */
public interface NetworkProbe<T> {
}
