/*
 * Shows the communication settings screen with its toolbar title. The Wi-Fi row gets a button
 * opening Wi-Fi settings only when SettingsIntents.isSettingsPanelAvailable(1, this) returns true;
 * otherwise the whole row is hidden.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.printer.notify.PrinterSettings;
import app.settings.SettingsIntents;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class OSSettingActivity extends PrinterConnectActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.communicationSettingScanTitle);
        setSupportActionBar(toolbar);

        PrinterSettings.getInstance();

        // WIFI
        if (SettingsIntents.isSettingsPanelAvailable(1, this)) {
            // WIFI：通信設定
            findViewById(R.id.wifi_setting_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // openWifiSettings is not defined in this class, so it comes from
                    // PrinterConnectActivity or above.
                    openWifiSettings();

                }
            });

        } else {
            ((LinearLayout) findViewById(R.id.wifi_line_layout)).setVisibility(View.GONE);
        }


    }
}
