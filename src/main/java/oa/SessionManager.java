package oa;

/**
 * The session with the printer that one job at a time may hold.
 */
public final class SessionManager {
    private static boolean held;

    /** False when the session is already held. */
    public static synchronized boolean hold() {
        if (held) {
            return false;
        }
        held = true;
        return true;
    }

    public static synchronized void release() {
        held = false;
    }
}
