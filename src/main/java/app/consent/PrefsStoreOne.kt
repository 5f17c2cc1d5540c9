/*
 * Binds AnalyticsLoggerBase to a context and name, adding no members.
 */
package app.consent

import android.content.Context
import app.prefs.AnalyticsLoggerBase

class PrefsStoreOne(
    context: Context,
    prefsName: String
) : AnalyticsLoggerBase(context, prefsName)
