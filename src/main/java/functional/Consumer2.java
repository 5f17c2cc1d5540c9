package functional;

/**
 * Takes a value and returns nothing.
 */
public interface Consumer2<T> {

    void accept(T t);
}
