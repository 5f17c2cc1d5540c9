package app.concurrent

/**
 * Makes a new, empty instance on each call.
 */
interface Creator {
    fun create(): Any
}
