/*
 * Creates an empty TreeMap on create and returns a kind-selected supplier value on zza. A helper
 * reads a BufferedReader to its end into one string. The companion also holds three mutable global
 * fields, which this class never reads.
 */
package app.concurrent

import app.measurement.SettingSource
import com.google.android.gms.internal.measurement.H5_2
import com.google.android.gms.internal.measurement.K5_2
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import java.io.BufferedReader
import java.io.IOException
import java.io.StringWriter
import java.util.TreeMap

class ReaderHelper(@JvmField val kind: Int) : Creator, SettingSource {
    override fun create(): Any = TreeMap<Any, Any>()

    override fun zza(): Any? {
        return when (kind) {
            // Kind 3 reads the H5_2 supplier; every other kind reads the O4_2 supplier.
            3 -> (H5_2.supplier.get() as K5_2).a()
            else -> (O4_2.supplier.get() as N4_2).p()
        }
    }

    companion object {
        @JvmField
        var buffers: ArrayList<Any?>? = null

        @JvmField
        var queue: ArrayList<Any?>? = null

        @JvmField
        var nextId = 1

        @Throws(IOException::class)
        fun BufferedReader.readAll(): String {
            val out = StringWriter()
            val buffer = CharArray(DEFAULT_BUFFER_SIZE)
            var bytesRead = -1
            // apply stores the count and passes it on to the comparison. Reading stops only at -1,
            // and the reader is left open.
            while (this.read(buffer).apply {
                    bytesRead = this
                } >= 0) {
                out.write(buffer, 0, bytesRead)
            }
            return out.toString()
        }
    }
}
