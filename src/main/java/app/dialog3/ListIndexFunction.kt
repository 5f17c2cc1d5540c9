/*
 * Looks up the list element at a numeric index and passes it through userSelectedMapping.
 */
package app.dialog3

internal class ListIndexFunction(
    private val userSelectedMapping: NullReturningFunction,
    private val list: List<*>
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = userSelectedMapping(list[(p1 as Number).toInt()])
}
