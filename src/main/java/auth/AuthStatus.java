package auth;

/**
 * The result of a login to a printer's authentication.
 */
public enum AuthStatus {
    FINE,
    FAILED,
    ERROR_CONNECT,
    ERROR_AUTHENTICATE_ADMIN_ONLY,
    ERROR_AUTHENTICATE_UNAVAILABLE,
    ERROR_OTHER
}
