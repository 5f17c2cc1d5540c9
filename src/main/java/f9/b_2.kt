package f9

/** The serializer type that the reflective serializer lookup hands back. */
typealias b_2 = kotlinx.serialization.KSerializer<*>
