package tracking;

import android.app.Activity;

import app.analytics.AnalyticsLogger;

/**
 * Reports how a print started from the preview screen ended.
 */
public final class PrintEventTracker {
    private PrintEventTracker() {
    }

    /** result 0 is a successful print, anything else a failed one. */
    public static void trackPrintResult(int result, Activity activity) {
        AnalyticsLogger.logEventWithResult("print_result", result == 0 ? "success" : "failure");
    }
}
