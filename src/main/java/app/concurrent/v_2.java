package app.concurrent;

/**
 * Builds a new instance of T.
 */
public interface v_2<T> {

    T a();
}
