package app.viewmodel2

/**
 * Kind of error the agreement screen reports to the user.
 */
enum class ErrorKind {
    TIMEOUT,
    SERVER,
    OFFLINE,
    RETRY,
    FAILURE
}
