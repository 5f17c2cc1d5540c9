/*
 * Shows a settings screen whose Wi-Fi button opens the system Wi-Fi settings, but only when
 * DeviceFeatures reports feature 1 for this device; otherwise the whole Wi-Fi area is hidden. Each
 * tap reports a screen view to both trackers before the launch, and a failed launch shows dialog
 * 10001.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;
import db.AnalyticsEvent;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import tracking.ScreenTracker;
import tracking.UsageHelper;
import errors.ErrorCodes;
import device.DeviceFeatures;
import util.LayoutHelper;
import events.EventLoggerBuilder;

/**
 * The activity that leads to the Wi-Fi settings of the OS.
 *
 */
public class OSSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.n101_3_func_smart_device_setting_title);
        setSupportActionBar(toolbar);

        UsageHelper.refresh();

        // If the check fails, the button is never wired up and its whole area is hidden instead.
        if (DeviceFeatures.checkFeature(this, 1)) {

            LinearLayout linearLayout =
                    (LinearLayout) findViewById(R.id.os_setting_wifi_button);

            LayoutHelper.setupButton(linearLayout,
                    R.drawable.id0111_08_1,
                    R.drawable.id1101_06_1,
                    R.string.n112_2_wifi_setting_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ScreenTracker.trackScreen("LaunchOSSetting");
                            AnalyticsTracker.logScreen("LaunchOSSetting");

                            // A missing settings screen and a SecurityException from launching it
                            // both end in dialog 10001 instead of a crash.
                            try {
                                startActivity(
                                        new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                            } catch (android.content.ActivityNotFoundException |
                                    java.lang.SecurityException e) {
                                showDialog(10001);
                                int errorCode = ErrorCodes.ACTIVITY_NOT_FOUND;
                            }
                        }
                    });
        } else {
            LinearLayout wifiLayout =
                    (LinearLayout) findViewById(R.id.os_setting_wifi_area);
            wifiLayout.setVisibility(View.GONE);
        }
        // Sent on every onCreate, so it is sent again after each recreation, whether or not the
        // Wi-Fi area is shown.
        new EventLoggerBuilder(getApplication()).build().send(
                AnalyticsEvent.OS_SETTING_OPENED);
    }

}
