package app.serialization

/**
 * Thrown when a field index is not known to the serial descriptor.
 */
class UnknownFieldException(index: Int) :
    kotlinx.serialization.SerializationException("An unknown field for index $index")
