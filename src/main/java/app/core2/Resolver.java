package app.core2;

public interface Resolver<T> extends Matchable<T> {
    /**
     * Maps one index to another int; callers get the mapped position.
     */
    int resolve(int index);
}
