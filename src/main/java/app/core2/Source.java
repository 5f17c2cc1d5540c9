package app.core2;

import stream.Observable;

/**
 * Supplies its items as an observable stream for subscribers.
 */
public interface Source<T> {
    Observable<T> getItems();
}
