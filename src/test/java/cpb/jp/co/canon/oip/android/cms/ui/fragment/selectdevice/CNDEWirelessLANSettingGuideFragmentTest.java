package cpb.jp.co.canon.oip.android.cms.ui.fragment.selectdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class CNDEWirelessLANSettingGuideFragmentTest {

    @After
    public void forgetTheScreen() {
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.activityRef = null;
    }

    /** With the phone on a Wi-Fi network, the guide and the device list show that network's name. */
    @Test
    public void theGuideShowsTheJoinedNetworksName() {
        assertEquals("home", ssidShownBy(ScreenRouter.ScreenType.DTC035_WIRELESS_LAN_SETTING_GUIDE, R.id.dtc035_text_ssidname));
        assertEquals("home", ssidShownBy(ScreenRouter.ScreenType.DTC001_SELECT_DEVICE, R.id.dtc001_text_ssid));
    }

    private static String ssidShownBy(ScreenRouter.ScreenType screen, int ssidViewId) {
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("home");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(home);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, screen, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(ssidViewId)).getText().toString();
    }
}
