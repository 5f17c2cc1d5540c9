package C1;

/**
 * Thrown when an object cannot be built or read for a type.
 */
public final class p_2 extends RuntimeException {

    public p_2(String message) {
        super(message);
    }
}
