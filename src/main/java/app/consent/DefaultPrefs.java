/*
 * A final preferences wrapper that passes its context and suffix straight to AnalyticsLoggerBase,
 * adding nothing.
 */
package app.consent;

import android.content.Context;

import app.prefs.AnalyticsLoggerBase;

/**
 * SharedPreferences wrapper
 */
public final class DefaultPrefs extends AnalyticsLoggerBase {

    public DefaultPrefs(Context context, String suffix) {
        super(context, suffix);
    }

}
