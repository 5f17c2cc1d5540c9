package w8

/**
 * A list that is filled and then frozen: length is the element count, isReadOnly marks it
 * read-only, and checkIsMutable() refuses a change once it is set. Empty is the shared empty,
 * read-only list.
 */
class ListBuilder(capacity: Int) : AbstractMutableList<Any?>() {
    private val items = ArrayList<Any?>(capacity)

    @JvmField
    var length = 0

    @JvmField
    var isReadOnly = false

    fun checkIsMutable() {
        if (isReadOnly) throw UnsupportedOperationException()
    }

    override val size: Int get() = length

    override fun get(index: Int): Any? = items[index]

    override fun set(index: Int, element: Any?): Any? {
        checkIsMutable()
        return items.set(index, element)
    }

    override fun add(index: Int, element: Any?) {
        checkIsMutable()
        items.add(index, element)
        length++
    }

    override fun removeAt(index: Int): Any? {
        checkIsMutable()
        length--
        return items.removeAt(index)
    }

    companion object {
        @JvmField
        val Empty = ListBuilder(0).also { it.isReadOnly = true }
    }
}
