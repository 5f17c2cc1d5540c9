package functional;

/**
 * Takes a value and returns nothing.
 */
public interface Consumer2<T> extends io.reactivex.functions.Consumer<T> {

    void accept(T t);
}
