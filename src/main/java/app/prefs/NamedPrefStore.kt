/*
 * Preference store on a file name the caller chooses; it adds nothing to its base.
 */
package app.prefs

import android.content.Context

class NamedPrefStore(context: Context, prefName: String) : AnalyticsLoggerBase(context, prefName)
