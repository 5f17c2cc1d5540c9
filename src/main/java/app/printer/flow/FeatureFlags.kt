/*
 * Holds one process-wide mutable switch, false until a caller sets it.
 */
package app.printer.flow

object FeatureFlags {
    var enabled = false
}
