package supplier

import app.serialization.Serializer
import reflect.ClassifierRef

/** Gives the serializer of a class, made once and then kept. */
interface Cacheable {
    fun resolveCached(c: ClassifierRef<*>): Serializer<*>?
}
