/*
 * Holds the shared, mutable default catalog version, which starts at "-1".
 */
package app.cpc2

object CpcConstants {
    var defaultCatalogVersion = "-1"
}
