/*
 * Keeps one shared INSTANCE, constructed with initialCapacity 2.
 */
package scheduling

class DispatcherPool(initialCapacity: Int) : E1.s_2(initialCapacity) {
    companion object {
        val INSTANCE = DispatcherPool(2)
    }
}
