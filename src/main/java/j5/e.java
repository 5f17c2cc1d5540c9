package j5;

/**
 * A function from one value to another, used by the stream operators.
 */
public interface e<T, R> extends io.reactivex.functions.Function<T, R> {
    R apply(T t);
}
