package app.serialization

/**
 * Thrown when a field index is not known to the serial descriptor.
 */
class UnknownFieldException(index: Int) :
    BitmapTransforms("An unknown field for index $index")
