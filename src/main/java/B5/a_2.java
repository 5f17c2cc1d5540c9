package B5;

/**
 * Supplies an instance of T.
 */
public interface a_2<T> {

    T get();
}
