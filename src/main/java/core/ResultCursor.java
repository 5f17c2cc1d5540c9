package core;

/**
 * Base of a holder's results of type T.
 */
public abstract class ResultCursor<T> {
}
