/*
 * Holds a shared mutable flag for whether setup is running; it starts false.
 */
package app.cpc2

object CpcFlags {
    var isSetupRunning = false
}
