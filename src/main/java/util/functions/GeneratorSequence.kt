package util.functions

import java.util.NoSuchElementException

/**
 * A sequence that calls [getInitialValue] to produce the first sequence element,
 * and [getNextValue] for each next element, passing it the previous one.
 */
class GeneratorSequence<T : Any>(private val getInitialValue: () -> T?, private val getNextValue: (T) -> T?) : Sequence<T> {
    /**
     * E.g. initial { 1 } and next { if (it < 3) it + 1 else null } yields 1, 2, 3.
     */
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var nextItem: T? = null
        var nextState: Int = -2 // -2 before the first element, -1 when the next element is needed, 0 at the end, 1 when an element is ready.
        private fun calcNext() {
            // A null from either function ends the sequence; getNextValue only runs after an
            // element was produced, so nextItem is non-null there.
            nextItem = if (nextState == -2) getInitialValue() else getNextValue(nextItem!!)
            nextState = if (nextItem == null) 0 else 1
        }
        override fun next(): T {
            // next without a prior hasNext computes the element here; at the end it throws without
            // calling getNextValue again.
            if (nextState < 0)
                calcNext()
            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem
            // nextItem is kept because the next element is computed from it
            nextState = -1
            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        override fun hasNext(): Boolean {
            if (nextState < 0)
                calcNext()
            return nextState == 1
        }
    }
}
