package j5;

/**
 * Receives one value, used by the stream operators.
 */
public interface d_2<T> extends io.reactivex.functions.Consumer<T> {
    void accept(T t);
}
