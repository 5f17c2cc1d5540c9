/*
 * Declares an exception type that carries no message or cause.
 */
package app.renneria.cpc

class AccountException : Exception()
