@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package supplier

/** Marks the companion object of a class whose companion has a custom name. */
typealias g0_2 = kotlinx.serialization.internal.NamedCompanion
