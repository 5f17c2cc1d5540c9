package app.serialization

import androidx.sqlite.db.framework.PolymorphicDescriptorFactory
import kotlinx.serialization.descriptors.SerialDescriptor
import app.serialization.internal.AbstractPolymorphicSerializer
import kotlin.reflect.KClass

/**
 * Serializer for values whose statically known type is [baseClass].
 *
 * @param T the statically known base class of serialized objects.
 */
class PolymorphicSerializer<T : Any>(baseClass: KClass<T>) : AbstractPolymorphicSerializer<T>() {

    override val baseClass: KClass<T> = baseClass

    /**
     * Always empty, so descriptors built from this serializer carry no annotations.
     */
    val annotations: List<Annotation> = emptyList()

    /**
     * Built on first access; PUBLICATION may let threads compute it concurrently, but all see the
     * first stored value.
     */
    val descriptorLazy: Lazy<Any?> = lazy(LazyThreadSafetyMode.PUBLICATION, PolymorphicDescriptorFactory(this, 1))

    override val descriptor: SerialDescriptor
        get() = descriptorLazy.value as SerialDescriptor

    override fun toString(): String = "kotlinx.serialization.PolymorphicSerializer(baseClass: $baseClass)"
}
