/*
 * AnalyticsLoggerBase over a preference set whose name the caller passes; adds no members.
 */
package app.config

import android.content.Context
import app.prefs.AnalyticsLoggerBase

class NamedPreferences(context: Context, name: String) : AnalyticsLoggerBase(
    context, name
)
