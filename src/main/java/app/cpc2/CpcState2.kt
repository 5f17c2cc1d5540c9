/*
 * Process-wide mutable session holder and registration flag; both start empty and false.
 */
package app.cpc2

object CpcState2 {
    var session: AccessTokenHolder? = null
    var registered: Boolean = false
}
