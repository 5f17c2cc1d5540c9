package app.time

/**
 * Number of ThreadLocal instances made when the object initialises.
 */
internal const val MAX_CAPACITY = 4

object ThreadLocalSlots {
    @JvmField
    val slotIndex = 0

    init {
        // allocated once; the array is not kept
        val locals = arrayOfNulls<ThreadLocal<Any?>>(MAX_CAPACITY)
        for (i in 0 until MAX_CAPACITY) {
            locals[i] = ThreadLocal()
        }
    }
}
