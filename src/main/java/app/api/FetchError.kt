package app.api

/**
 * Why fetching the word rules failed.
 */
enum class FetchError {
    NETWORK,
    INVALID_RULES
}
