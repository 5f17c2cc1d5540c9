package app.util

/**
 * Lazy values whose initializer runs once, under the lazy value's own lock.
 */
object LazyInit {

    @JvmStatic
    fun <T> createSynchronizedLazy(initializer: () -> T): Lazy<T> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED, initializer)
}
