/*
 * Stores an ordered list of FunctionItem as a JSON array of their names in a named preference
 * file. Saving writes each name; loading maps each name back through FunctionItem.fromName.
 */
package app.prefs

import android.content.Context
import function.FunctionItem
import org.json.JSONArray

class FunctionListStore(context: Context, prefName: String) : AnalyticsLoggerBase(context, prefName) {

    fun getFunctionList(key: String?): ArrayList<FunctionItem>? {
        // An absent key returns null rather than an empty list.
        val raw = preferences.getString(key, null) ?: return null
        // Malformed stored text throws JSONException.
        val array = JSONArray(raw)
        val list = ArrayList<String>()
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        val result = ArrayList<FunctionItem>()
        for (item in list) {
            val functionItem = FunctionItem.fromName(item)
            // A name that fromName does not resolve is dropped silently, so a two-name array
            // holding one unknown name loads as a one-item list.
            if (functionItem != null) {
                result.add(functionItem)
            }
        }
        return result
    }

    fun saveFunctionList(key: String?, functions: List<FunctionItem>) {
        val array = JSONArray()
        for (item in functions) {
            array.put(item.name)
        }
        saveString(array.toString(), key)
    }
}
