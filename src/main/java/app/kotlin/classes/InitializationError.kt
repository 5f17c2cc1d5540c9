/*
 * Defines an Error subclass whose only data is the message passed to Error.
 */
package app.kotlin.classes

class InitializationError(message: String) : Error(message)
