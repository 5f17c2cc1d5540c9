/*
 * Combines writing and reading into one serializer contract for a type.
 */
package app.serialization

interface Serializer<T> : SerializationWriter<T>, Deserializer<T>
