package printlib;

/**
 * Process-wide state of the print library: the lock that serializes its set-up and whether the
 * device information files have been set up yet.
 */
public final class LibraryState {
    public static final Object lock = new Object();

    public static boolean initialized;

    private LibraryState() {
    }
}
