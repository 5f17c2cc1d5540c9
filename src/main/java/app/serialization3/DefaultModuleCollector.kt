/*
 * Resolves serializers through five lookup tables keyed by class, trying an exact registration
 * first and then a fallback function for the base class. All tables start empty and are read-only
 * here, so in this code every lookup returns null.
 */
package app.serialization3

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

@Suppress("UNCHECKED_CAST")
class DefaultModuleCollector : ModuleCollector() {

    val serializersModule: Map<KClass<*>, (List<KSerializer<*>>) -> KSerializer<*>?> = emptyMap()
    val polymorphicModule: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>> = emptyMap()
    val contextualModule: Map<KClass<*>, Function1<Nothing, SerializationStrategy<*>?>> = emptyMap()
    val typeModule: Map<KClass<*>, Map<String, KSerializer<*>>> = emptyMap()
    val defaultModule: Map<KClass<*>, Function1<String?, DeserializationStrategy<*>?>> = emptyMap()

    fun <T : Any> findContextual(
        baseClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>
    ): KSerializer<T>? {
        return serializersModule[baseClass]?.invoke(typeArgumentsSerializers) as? KSerializer<T>
    }

    override fun <T : Any> findPolymorphicEncoder(baseClass: KClass<in T>, value: T): SerializationStrategy<T>? {
        if (!baseClass.isInstance(value)) {
            return null
        }

        // The lookup uses the value's exact runtime class, so a subclass of a registered class
        // does not match its entry.
        val registered = polymorphicModule[baseClass]?.get(value::class) as? SerializationStrategy<T>
        if (registered != null) {
            return registered
        }

        // The fallback receives the value itself and may return null.
        return (contextualModule[baseClass] as? (T) -> SerializationStrategy<T>?)?.invoke(value)
    }

    override fun <T : Any> findPolymorphicDecoder(
        baseClass: KClass<in T>,
        serializedClassName: String?
    ): DeserializationStrategy<T>? {
        // A null serializedClassName is used as the map key as it is, and a miss goes to the
        // default function for the base class.
        val registered = typeModule[baseClass]?.get(serializedClassName) as? KSerializer<out T>
        if (registered != null) {
            return registered
        }

        return (defaultModule[baseClass] as? (String?) -> DeserializationStrategy<T>?)?.invoke(serializedClassName)
    }
}
