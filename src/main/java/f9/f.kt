package f9

/** The serializer used for polymorphic and interface types. */
typealias f<T> = kotlinx.serialization.PolymorphicSerializer<T>
