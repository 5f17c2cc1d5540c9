package app.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * A named SharedPreferences file; each write takes the value first, then its key.
 */
open class AnalyticsLoggerBase(context: Context, name: String) {

    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(value: Int, key: String) = preferences.edit().putInt(key, value).apply()

    fun put(value: Boolean, key: String) = preferences.edit().putBoolean(key, value).apply()

    fun put(value: Long, key: String) = preferences.edit().putLong(key, value).apply()

    fun put(value: String?, key: String?) = preferences.edit().putString(key, value).apply()

    fun putInt(value: Int, key: String) = put(value, key)

    fun putBoolean(value: Boolean, key: String) = put(value, key)

    fun putString(value: String?, key: String) = put(value, key)

    fun save(value: String?, key: String) = put(value, key)

    fun saveString(value: String?, key: String?) = put(value, key)

    fun remove(key: String) = preferences.edit().remove(key).apply()
}
