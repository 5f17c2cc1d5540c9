/*
 * Preference store for CountryDeterminationResponse, the file CountryStatusMessages reads psCode
 * from.
 */
package app.prefs

import android.content.Context

class CountryDeterminationStore(mContext: Context) :
    AnalyticsLoggerBase(mContext, "CountryDeterminationResponse")
