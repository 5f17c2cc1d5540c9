package functional;

/**
 * Represents a predicate (boolean-valued function) of two arguments.
 */
public interface BiPredicate<T1, T2> extends io.reactivex.functions.BiPredicate<T1, T2> {

    /**
     * Evaluates this predicate on the given arguments.
     *
     * @return {@code true} if the input arguments match the predicate,
     * otherwise {@code false}
     */
    boolean test(T1 t1, T2 t2);
}
