/*
 * Single-method generic interface converting one value of type T into type U.
 */
package app.transport.event;

public interface Transformer<T, U> {
    U apply(T t);
}
