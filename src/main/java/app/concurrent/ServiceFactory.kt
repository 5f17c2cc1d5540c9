/*
 * Creates an empty TreeSet on create and returns a kind-selected supplier value on get. Stateless
 * companion helpers cover coroutine dispatchers, polymorphic JSON decoding, rounding, summing and
 * serialization errors. decodePolymorphic hands one JSON object to a tree decoder together with
 * the discriminator key. throwSubclassNotFound builds the error raised when no serializer matches
 * a subclass name.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DispatcherExecutor
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.internal.JsonTreeDecoder
import kotlin.reflect.KClass
import app.measurement.ResultSource
import com.google.android.gms.internal.measurement.N4_2
import com.google.android.gms.internal.measurement.O4_2
import com.google.android.gms.internal.measurement.m6_2
import com.google.android.gms.internal.measurement.p6_2
import java.util.TreeSet
import java.util.concurrent.Executor

class ServiceFactory(@JvmField val kind: Int) : Creator, ResultSource {
    override fun create(): Any = TreeSet<Any>()

    override fun get(): Any? {
        return when (kind) {
            // Kind 5 reads the m6_2 supplier; every other kind reads the O4_2 supplier.
            5 -> (m6_2.supplier.get() as p6_2).zzb()
            else -> (O4_2.supplier.get() as N4_2).C()
        }
    }

    companion object {

        /**
         * When the executor is a DispatcherExecutor, its dispatcher is reused instead of wrapping it again.
         */
        fun Executor.asDispatcher(): CoroutineDispatcher =
            (this as? DispatcherExecutor)?.dispatcher
                ?: ExecutorCoroutineDispatcherImpl(this)

        fun <T> decodePolymorphic(
            json: Json,
            discriminator: String,
            element: JsonObject,
            deserializer: DeserializationStrategy<T>
        ): T {
            // The discriminator name is given to the decoder so that this key in element is
            // handled as the type marker during decoding.
            val decoder = JsonTreeDecoder(json, element, discriminator, deserializer.descriptor)
            return decoder.decodeSerializableValue(deserializer)
        }

        /**
         * Adds 0.5 away from zero, then truncates toward zero, so halves round away from zero. For
         * example, 2.5f gives 3, -2.5f gives -3, and -2.4f gives -2.
         */
        fun Float.roundHalfUp(): Int = (this + if (this < 0) -0.5f else 0.5f).toInt()

        fun IntArray.sum(): Int {
            // An empty array gives 0. The sum wraps on overflow instead of throwing.
            var result = 0
            for (element in this) {
                result += element
            }
            return result
        }

        fun throwSubclassNotFound(baseClass: KClass<*>, serialName: String?) {
            val scope = "in the polymorphic scope of '${baseClass.simpleName}'"
            // Always throws. A null serialName means no discriminator was found; otherwise the
            // message names the missing subclass and how to register it.
            throw SerializationException(
                if (serialName == null) {
                    "Class discriminator was missing and no default serializers were registered $scope."
                } else {
                    buildString {
                        append("Serializer for subclass '$serialName' is not found $scope.\n")
                        append("Check if class with serial name '$serialName' exists and serializer is registered ")
                        append("in a corresponding SerializersModule.\n")
                        append("To be registered automatically, class '$serialName' has to be '@Serializable', ")
                        append("and the base class '${baseClass.simpleName}' has to be sealed and '@Serializable'.")
                    }
                }
            )
        }
    }
}
