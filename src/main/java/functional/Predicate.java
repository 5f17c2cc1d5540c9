package functional;

/**
 * Represents a predicate (boolean-valued function) of one argument.
 */
public interface Predicate<T> extends io.reactivex.functions.Predicate<T> {

    /**
     * Evaluates this predicate on the given argument.
     *
     * @return {@code true} if the input argument matches the predicate,
     * otherwise {@code false}
     */
    boolean test(T t);
}
