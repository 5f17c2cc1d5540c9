/*
 * Shows a device settings screen with a Wi-Fi button and an NFC button; each is set up only when
 * AppUtils reports setting 1 or 2 as supported, and otherwise its whole area is hidden with
 * visibility 8 (View.GONE).
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import android.os.Bundle;
import android.widget.LinearLayout;

import base.BaseActivity;

import jp.co.fenrovex.bsd.ad.pixmaprint.common.AppUtils;
import jp.co.fenrovex.bsd.ad.pixmaprint.common.NfcHelper;

public class OSSettingActivity extends BaseActivity {
    NfcHelper settingsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window feature 7 is the custom title, which must be requested before super.onCreate and
        // setContentView.
        requestWindowFeature(7);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os_setting);
        setTitleText(getString(R.string.n101_3_func_smart_device_setting_title));
        this.settingsHelper = new NfcHelper(this);
        if (AppUtils.isSettingSupported(this, 1)) {
            AppUtils.setupButton(
                    (LinearLayout) findViewById(R.id.os_setting_wifi_button),
                    R.drawable.id0111_08_1,
                    R.drawable.id1101_06_1,
                    R.string.n112_2_wifi_setting_button,
                    new WifiSettingClickListener(this));
        } else {
            ((LinearLayout) findViewById(R.id.os_setting_wifi_area)).setVisibility(8);
        }
        if (AppUtils.isSettingSupported(this, 2)) {
            AppUtils.setupButton(
                    (LinearLayout) findViewById(R.id.os_setting_nfc_button),
                    R.drawable.id0111_08_1,
                    R.drawable.id1101_06_1,
                    R.string.n112_4_nfc_setting_button,
                    new NfcSettingClickListener(this));
        } else {
            ((LinearLayout) findViewById(R.id.os_setting_nfc_area)).setVisibility(8);
        }
    }

    /**
     * Left empty, so a settings change causes no update on this screen.
     */
    @Override
    public void onSettingsChanged() {
    }
}
