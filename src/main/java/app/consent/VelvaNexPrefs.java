/*
 * Keeps per-printer guidance flags under the fixed suffix, building every key as a fixed prefix
 * followed by the printer id, so each printer gets its own entries.
 */
package app.consent;

import android.content.Context;

import app.prefs.AnalyticsLoggerBase;

public final class VelvaNexPrefs extends AnalyticsLoggerBase {

    public VelvaNexPrefs(Context context) {
        super(context, "directory_velvanex_preferences");
    }

    // Remove each flag stored for the given printer
    public final void clearGuidedState(String imprinterId) {

        // Only webgs_guided and web_manual_guided have setters here; a null id still concatenates,
        // into keys ending in "null".
        remove("velvanex_running_state" + imprinterId);
        remove("webgs_guided" + imprinterId);
        remove("web_manual_guided" + imprinterId);

    }

    public final void setWebGsGuided(String imprinterId, boolean rcvGS2XFinish) {

        String key = "webgs_guided" + imprinterId;
        // The value comes before the key in this call.
        putBoolean(rcvGS2XFinish, key);

    }

    public final void setWebManualGuided(String imprinterId, boolean canShowWebManualChk) {

        String key = "web_manual_guided" + imprinterId;
        putBoolean(canShowWebManualChk, key);
    }

}
