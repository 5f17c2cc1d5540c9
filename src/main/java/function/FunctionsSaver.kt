/*
 * Contract for persisting a function item list for a printer identified by a string.
 */
package function

interface FunctionsSaver {
    fun saveFunctions(printer: String, functionItems: List<FunctionItem>)
}
