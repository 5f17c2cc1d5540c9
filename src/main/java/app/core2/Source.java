/*
 * Contract for objects exposing their items as an RxJava ObservableSource.
 */
package app.core2;

import io.reactivex.ObservableSource;

public interface Source<T> {
    ObservableSource<T> getItems();
}
