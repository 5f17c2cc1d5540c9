/*
 * Function object that ignores its argument and always returns null.
 */
package app.dialog3

object NullReturningFunction : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
