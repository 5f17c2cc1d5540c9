/*
 * Subclasses AnalyticsLoggerBase, passing the context and preferences name through unchanged.
 */
package app.ixronex

import android.content.Context
import app.prefs.AnalyticsLoggerBase

class CvCredentialPrefs(context: Context, name: String) : AnalyticsLoggerBase(context, name)
