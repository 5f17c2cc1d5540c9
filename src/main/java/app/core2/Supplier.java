package app.core2;

import stream.ResultCursor;

/**
 * Provides a cursor over results of type T.
 */
public interface Supplier<T> {
    ResultCursor<T> getResults();
}
