/*
 * Decides per printer whether a catalog update is needed by comparing the version stored in
 * preferences under the printer's MAC address with the shared default catalog version in
 * CpcConstants.
 */
package app.cpc2

import app.cpc2.CpcConstants.defaultCatalogVersion
import app.consent.PrefsStoreOne
import printer.Printer

class CatalogVersionChecker(val cpcCatalogVersionPreferences: PrefsStoreOne) {
    // "-1" marks a catalog version that is not known
    fun isCatalogUpdateNeeded(printer: Printer): Boolean {
        if (defaultCatalogVersion == "-1") {
            return false
        }
        val currentVersion = defaultCatalogVersion.toDoubleOrNull() ?: 0.0

        val minVersion = defaultCatalogVersion.toDoubleOrNull() ?: 0.0

        // toInt truncates, so a default of "2.5" gives 2 and returns false, while "1.5" gives 1
        // and goes on to the stored-version check.
        return if (minVersion.toInt() > 1) {
            false
        } else {
            val macAddress: String = printer.macAddress
            val storedVersion: String =
                cpcCatalogVersionPreferences.preferences.getString(
                    "cpc_catalog_version_" + macAddress, "-1"
                ) ?: "-1"
            if (storedVersion == "-1") {
                return true
            } else {
                // A stored value that does not parse counts as 0.0, so it is older than any
                // positive default.
                val shouldUpdate = (storedVersion.toDoubleOrNull() ?: 0.0) < currentVersion
                if (shouldUpdate) {
                    return true
                } else {
                    return false
                }
            }
        }
    }
}
