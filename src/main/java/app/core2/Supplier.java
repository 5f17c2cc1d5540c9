/*
 * Contract for objects exposing their results as a Reactive Streams Publisher.
 */
package app.core2;

import org.reactivestreams.Publisher;

public interface Supplier<T> {
    Publisher<T> getResults();
}
