package app.serialization

import app.serialization.internal.AbstractPolymorphicSerializer

/**
 * Polymorphic serializer subclass that declares no members of its own.
 */
class PlaceholderSerializer<T : Any> : AbstractPolymorphicSerializer<T>()
