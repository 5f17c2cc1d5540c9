/*
 * Logs a "CommunicationError" screen view to analytics each time the dialog it is attached to is
 * shown.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.content.DialogInterface;

import app.analytics.AnalyticsLogger;

public final class CommunicationErrorShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
        AnalyticsLogger.logScreenView("CommunicationError");
    }
}
