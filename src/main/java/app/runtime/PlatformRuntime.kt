package app.runtime

/**
 * The runtime's platform helpers; reading current makes sure they are set up.
 */
object PlatformRuntime {
    @JvmStatic
    val current: PlatformRuntime
        get() = this
}
