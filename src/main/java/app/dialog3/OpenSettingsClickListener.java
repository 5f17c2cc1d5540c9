/*
 * Button handler that logs two analytics screen views and then launches the stored settings
 * intent, showing an info dialog when no activity handles it or a SecurityException is thrown.
 */
package app.dialog3;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AnalyticsLogger;

public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;
    public final Intent intent;

    public OpenSettingsClickListener(FragmentActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        FragmentActivity a = this.activity;
        try {
            // Both screen views are logged before the launch, so they are recorded even when
            // startActivity fails.
            AnalyticsLogger.logScreenView("OSWiFiSetting");
            AnalyticsLogger.logScreenView("LaunchOSSetting");
            a.startActivity(this.intent);
        } catch (ActivityNotFoundException | SecurityException err) {
            DialogUtils.showInfoDialog(a);
        }
    }
}
