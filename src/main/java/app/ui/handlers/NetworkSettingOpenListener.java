/*
 * Starts the intent from SettingsIntents.wifiSettingsIntent when a view on the network-setting
 * screen is clicked.
 */
package app.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.settings.SettingsIntents;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.IJPrinterSetupNetworkSettingActivity;

public final class NetworkSettingOpenListener implements View.OnClickListener {
    public final IJPrinterSetupNetworkSettingActivity activity;

    public NetworkSettingOpenListener(IJPrinterSetupNetworkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        IJPrinterSetupNetworkSettingActivity act = this.activity;
        // The flag is set before the settings screen starts, so that SetupCancelListener, which
        // reads it, leaves the activity's paused flag unchanged.
        act.launchingWifiSettings = true;
        Context appCtx = act.getApplicationContext();
        Intent intent = SettingsIntents.wifiSettingsIntent(appCtx);
        act.startActivity(intent);
    }
}
