package v8

/**
 * The iterator over nothing.
 */
object B_2 : ListIterator<Nothing> {
    @JvmField
    val a: B_2 = this

    override fun hasNext(): Boolean = false
    override fun hasPrevious(): Boolean = false
    override fun nextIndex(): Int = 0
    override fun previousIndex(): Int = -1
    override fun next(): Nothing = throw NoSuchElementException()
    override fun previous(): Nothing = throw NoSuchElementException()
}
