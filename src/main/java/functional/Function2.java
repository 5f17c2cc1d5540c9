package functional;

/**
 * Represents a function that accepts one argument and produces a result.
 * This is a functional interface whose functional method is {@link #apply(Object)}.
 *
 * @param <T> the type of the input to the function
 * @param <R> the type of the result of the function
 */
public interface Function2<T, R> extends io.reactivex.functions.Function<T, R> {

    /**
     * Applies this function to the given argument.
     *
     * @return the function result
     */
    R apply(T t);
}
