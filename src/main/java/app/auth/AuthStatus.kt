package app.auth

/**
 * How the check before print release ended: start it (from the app or from the settings), or
 * the reason it cannot start.
 */
enum class AuthStatus {
    START_ON_APP,
    START_ON_SETTINGS,
    RETRY,
    MODEL_PDL,
    MODEL_LIMIT,
    ERROR,
    ERROR_ON_PRINTER,
}
