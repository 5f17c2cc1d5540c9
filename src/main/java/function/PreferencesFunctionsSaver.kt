/*
 * Implements FunctionsSaver on a FunctionListStore by storing the list and then writing two
 * integers with putInt.
 */
package function

import app.prefs.FunctionListStore
import app.printer.notify.ServerUrls

class PreferencesFunctionsSaver(val preferences: FunctionListStore) : FunctionsSaver {
    override fun saveFunctions(printer: String, functions: List<FunctionItem>) {
        preferences.saveFunctionList(printer, functions)
        // Passes the constant 3 with key_preferences_version. The next call builds a per-printer
        // key, so printer "P1" gives key_last_saved_version_code_P1.
        preferences.putInt(3, "key_preferences_version")
        // 保存したバージョンコードも保存する
        preferences.putInt(ServerUrls.getVersionCode(), String.format("key_last_saved_version_code_%s", printer))
    }
}
