package v8

/**
 * Collection helpers.
 */
object A_2 {
    /** The elements of items, in order, as a list of their own. */
    @JvmStatic
    fun <T> M(items: Iterable<T>): List<T> = items.toList()
}
