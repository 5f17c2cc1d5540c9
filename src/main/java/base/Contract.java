package base;

/**
 * Roles shared by the screens and handlers of the program.
 */
public interface Contract {

    /** A screen or handler that owns the callbacks given to it. */
    interface Owner {
    }
}
