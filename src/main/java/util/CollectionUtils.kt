package util

/** List helpers for callers that copy or extend a list without changing the original. */
object CollectionUtils {
    fun <T> toArrayList(items: Collection<T>): ArrayList<T> = ArrayList(items)

    fun <T> toList(items: Iterable<T>): List<T> = items.toList()

    fun <T> plus(items: Collection<T>, element: T): List<T> = items + element
}
