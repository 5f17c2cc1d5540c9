/*
 * Handles a tap on the FAQ control of the printer search screen. It records the action, prepares
 * storage and logs an analytics event, then opens the activity's after-setup dialog with
 * KEY_IS_AFTER_SETUP set to false.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsLogger;
import app.printer.notify.PrinterSettings;

public final class FaqClickListener implements View.OnClickListener {
    @NonNull
    public final SearchPrinterActivity activity;

    public FaqClickListener(@NonNull SearchPrinterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PrinterSettings settings = PrinterSettings.getInstance();
        settings.recordAction("PSelectShowFAQ");
        settings.initStorage();
        AnalyticsLogger.logEvent("printer_search_faq_tap", null);
        // show commits a fragment transaction, which throws IllegalStateException once the
        // activity has saved its state; the empty catch skips the dialog in that case so the tap
        // cannot crash the screen.
        try {
            SearchPrinterActivity.AfterSetupDialog newDialogFragment = new SearchPrinterActivity.AfterSetupDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("KEY_IS_AFTER_SETUP", false);
            newDialogFragment.setArguments(bundle);
            newDialogFragment.show(activity.getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ignored) {
        }
    }
}
