package app.cpc2

/**
 * Where the app goes after the cloud account step: the in-app web page or the application top.
 */
enum class TransitionDestination {
    WEBPAGE,
    APPLICATION_TOP,
}
