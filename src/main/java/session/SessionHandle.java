package session;

/**
 * A session that a holder gives access to.
 */
public interface SessionHandle {
}
