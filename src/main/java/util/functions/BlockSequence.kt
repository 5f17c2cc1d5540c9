package util.functions

/**
 * A sequence that calls [block] to produce its values.
 */
internal class BlockSequence<out T>(
        private val block: suspend SequenceBuilder<T>.() -> Unit
) : Sequence<T> {
    /**
     * Each call creates a separate iterator with its own continuation from block.
     */
    override fun iterator(): Iterator<T> {
        return FlagSupplier.createLazy(block)

    }
}
