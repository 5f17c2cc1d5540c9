/*
 * Acts as a disk cache that keeps nothing and as a flag reader chosen by mode. get(key) always
 * returns null and put discards the writer, so every lookup misses. The companion helpers make
 * JSON-only kotlinx.serialization code fail with IllegalStateException on other formats. They also
 * map a value's sign to Duration's infinite raw values.
 */
package app.time

import app.disk.DiskCache
import app.keys.CacheKey
import app.measurement.ResultSource
import app.writing.EntryWriter
import com.google.android.gms.internal.measurement.ClientFlagValues
import com.google.android.gms.internal.measurement.ClientFlags
import com.google.android.gms.internal.measurement.ServiceFlagValues
import com.google.android.gms.internal.measurement.ServiceFlags
import java.io.File
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

class SerializerFileHandler(@JvmField val mode: Int) : DiskCache, ResultSource {

    override fun get(key: CacheKey): File? {
        return null
    }

    override fun put(key: CacheKey, writer: EntryWriter) {}

    override fun get(): Any? {
        when (mode) {
            // Mode 3 reads the ClientFlags value. Any other mode reads the ServiceFlags secondary
            // value.
            3 -> return (ClientFlags.supplier.get() as ClientFlagValues).value()
            else -> return (ServiceFlags.supplier.get() as ServiceFlagValues).secondaryValue()
        }
    }

    companion object {

        @JvmStatic
        fun checkJsonEncoder(encoder: Encoder) {
            // Only checks the encoder type and returns nothing, so callers cast it themselves
            // afterwards.
            if ((encoder as? JsonEncoder) == null) {
                throw IllegalStateException("This serializer can be used only with Json format.Expected Encoder to be JsonEncoder, got "
                        + encoder::class)
            }
        }

        @JvmStatic
        fun asJsonDecoder(decoder: Decoder): JsonDecoder {
            // A safe cast yields null for non-JSON decoders, which is then turned into the
            // exception naming the actual class.
            val jsonDecoder = decoder as? JsonDecoder
            if (jsonDecoder == null) {
                throw IllegalStateException("This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got "
                        + decoder::class)
            }
            return jsonDecoder
        }

        // infinite duration with the sign of the given value
        @JvmStatic
        fun infiniteOfSign(value: Long): Long {
            // Zero counts as positive and maps to INFINITE.
            return if (value < 0L) Duration.NEG_INFINITE else Duration.INFINITE
        }
    }
}
