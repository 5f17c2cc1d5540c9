package w8

/**
 * A list that is filled and then frozen: b is the element count, c marks it read-only, and p()
 * refuses a change once it is set. d is the shared empty, read-only list.
 */
class b_2(capacity: Int) : AbstractMutableList<Any?>() {
    private val items = ArrayList<Any?>(capacity)

    @JvmField
    var b = 0

    @JvmField
    var c = false

    fun p() {
        if (c) throw UnsupportedOperationException()
    }

    override val size: Int get() = b

    override fun get(index: Int): Any? = items[index]

    override fun set(index: Int, element: Any?): Any? {
        p()
        return items.set(index, element)
    }

    override fun add(index: Int, element: Any?) {
        p()
        items.add(index, element)
        b++
    }

    override fun removeAt(index: Int): Any? {
        p()
        b--
        return items.removeAt(index)
    }

    companion object {
        @JvmField
        val d = b_2(0).also { it.c = true }
    }
}
