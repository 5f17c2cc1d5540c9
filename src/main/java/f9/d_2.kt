package f9

/** The annotation that asks for polymorphic serialization of a class. */
typealias d_2 = kotlinx.serialization.Polymorphic
