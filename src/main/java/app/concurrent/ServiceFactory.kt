package app.concurrent

import U8.E_2
import U8.Z_2
import U8.l0_2
import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.m6_2
import com.google.android.gms.internal.measurement.p6_2
import java.util.TreeSet
import java.util.concurrent.Executor

class ServiceFactory(@JvmField val kind: Int) : Creator, ResultSource {
    override fun create(): Any = TreeSet<Any>()

    override fun zza(): Any? {
        return when (kind) {
            // Only kind 5 reads m6_2. Every other kind reads O4_2.
            5 -> (m6_2.b.get() as p6_2).zzb()
            else -> (O4_2.b.get() as N4_2).C()
        }
    }

    companion object {

        /**
         * When the executor is a Z_2, its a is reused instead of wrapping it again in l0_2.
         */
        fun Executor.asDispatcher(): E_2 =
            (this as? Z_2)?.a
                ?: l0_2(this)

        fun <T> decodePolymorphic(
            json: k9.b_2,
            discriminator: String,
            element: k9.x_2,
            deserializer: f9.a_2<T>
        ): T {
            val decoder = l9.w_2(json, element, discriminator, deserializer.a())
            return decoder.decodeSerializableValue(deserializer)
        }

        /**
         * Halves round away from zero, and toInt truncates the rest. So 2.5 gives 3, -2.5 gives
         * -3, and 1.4 gives 1. NaN gives 0.
         */
        fun Float.roundHalfUp(): Int = (this + if (this < 0) -0.5f else 0.5f).toInt()

        /**
         * An empty array sums to 0. Overflow wraps around silently.
         */
        fun IntArray.sum(): Int {
            var result = 0
            for (element in this) {
                result += element
            }
            return result
        }

        /**
         * This always throws. A null serialName means no discriminator was found.
         */
        fun throwSubclassNotFound(baseClass: P8.c_2<*>, serialName: String?) {
            val scope = "in the polymorphic scope of '${baseClass.c()}'"
            throw f9.i_2(
                if (serialName == null) {
                    "Class discriminator was missing and no default serializers were registered $scope."
                } else {
                    buildString {
                        append("Serializer for subclass '$serialName' is not found $scope.\n")
                        append("Check if class with serial name '$serialName' exists and serializer is registered ")
                        append("in a corresponding SerializersModule.\n")
                        append("To be registered automatically, class '$serialName' has to be '@Serializable', ")
                        append("and the base class '${baseClass.c()}' has to be sealed and '@Serializable'.")
                    }
                }
            )
        }
    }
}
