/*
 * A single process-wide mutable list of nullable strings, shared by every caller.
 */
package app.cpc2

object CpcList {
    val cpcList: MutableList<String?> = mutableListOf()
}
