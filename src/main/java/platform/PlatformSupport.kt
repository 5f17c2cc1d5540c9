package platform

/** Calls whose form depends on the platform; on this JVM Throwable keeps suppressed exceptions itself. */
open class PlatformSupport {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
