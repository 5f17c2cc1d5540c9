/*
 * Declares a marker interface with two type parameters and no members.
 */
package app.coroutine2

interface Tagged<P, Q>
