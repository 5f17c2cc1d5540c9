/*
 * Preference store bound to the GAInfo file; all of its behavior is inherited.
 */
package app.prefs

import android.content.Context

class GaInfoStore(context: Context) : AnalyticsLoggerBase(context, "GAInfo")
