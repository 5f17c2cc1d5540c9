/*
 * createLazy makes a SequenceBuilderIterator and stores, as its continuation, the result of
 * B9.p_2.d given the block and that iterator twice; zza implements SettingSource.
 */
package util.functions

import com.google.android.gms.internal.measurement.a6_2
import com.google.android.gms.internal.measurement.d6_2
import app.measurement.SettingSource

public open class FlagSupplier : SettingSource {

    public companion object {
        public fun <T> createLazy(
            block: suspend SequenceBuilder<T>.() -> Unit
        ): SequenceBuilderIterator<T> {
            val iterator = SequenceBuilderIterator<T>()
            iterator.continuation = B9.p_2.d(block, iterator, iterator)
            return iterator
        }
    }

    override fun zza(): Any {
        return (a6_2.supplier.get() as d6_2).zzb()
    }
}
