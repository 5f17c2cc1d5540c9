package app.printing;

/**
 * Simple immutable 2-tuple of ints.
 */
public final class IntPair {
    public final int first;
    public final int second;

    /**
     * Both fields are final, so a pair never changes once built.
     */
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
