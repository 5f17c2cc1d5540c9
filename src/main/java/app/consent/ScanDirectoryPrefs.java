/*
 * A final wrapper over AnalyticsLoggerBase with two constructors that differ only in where the
 * suffix comes from.
 */
package app.consent;

import android.content.Context;

import app.prefs.AnalyticsLoggerBase;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.BaseTabActivity;

/**
 * Scan directory preferences wrapper
 */
public final class ScanDirectoryPrefs extends AnalyticsLoggerBase {

    /**
     * The activity form fixes the suffix to "directory_for_scan"; the other takes any suffix.
     */
    public ScanDirectoryPrefs(BaseTabActivity activity) {
        super(activity, "directory_for_scan");
    }

    public ScanDirectoryPrefs(Context context, String suffix) {
        super(context, suffix);
    }

}
