/*
 * Serialization error that carries the list of missing field names.
 */
package app.serialization

class MissingFieldsException(
    @JvmField val missingFields: ArrayList<String>,
    message: String?,
    cause: MissingFieldsException?
) : kotlinx.serialization.SerializationException(message, cause)
