package prefs

import android.content.Context
import app.prefs.AnalyticsLoggerBase

/** The home tile order of each registered printer, keyed by its MAC address. */
class CustomizePrinterPreferenceStore(context: Context) : AnalyticsLoggerBase(context, "CustomizePrinterPreferences") {

    /** Drops the entries stored for the printer's models, the keys that begin with its MAC address. */
    fun clearPrinterModels(macAddress: String) {
        val editor = preferences.edit()
        for (key in preferences.all.keys) {
            if (key.startsWith(macAddress + "_")) editor.remove(key)
        }
        editor.apply()
    }
}
