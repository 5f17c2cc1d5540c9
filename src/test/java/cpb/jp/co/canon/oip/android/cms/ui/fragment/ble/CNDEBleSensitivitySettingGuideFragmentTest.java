package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bledevice.BleDevice;
import bletask.BleConnectTask;
import j8.AppContextHolder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import n7.SelectedDeviceInfo;
import util.ViewUtil;
import v4.LocationPermissionUtil;

@RunWith(RobolectricTestRunner.class)
public class CNDEBleSensitivitySettingGuideFragmentTest {

    @Test
    public void theMeasurementAfterTheConnectingScreenGivesTheDeviceItsRssiCorrection() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        router.activityRef = new WeakReference<>(activity);
        HashMap<String, String> map = new HashMap<>();
        map.put("ModelName", "Canon P1");
        map.put("PublicKey", "key");
        map.put("BluetoothAddress", "00:00:00:00:00:01");
        BleDevice device = new BleDevice(map);

        // The connecting screen records its device and opens the guide.
        router.currentScreen = ScreenRouter.ScreenType.BLE030_BLE_CONNECTING;
        AppContextHolder.selectedDevice = device;
        router.navigateTo(ScreenRouter.ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE, null, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        CNDEBleSensitivitySettingGuideFragment guide = (CNDEBleSensitivitySettingGuideFragment) router.currentFragment;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sensitivitysetting_linear_explanation).getVisibility());

        // The sensitive scan receives the device at -58 and -62 (uncorrected).
        BleDevice received = new BleDevice(new HashMap<>(map));
        received.addRssi(-58);
        received.addRssi(-62);
        guide.onItemChanged(guide.dataFragment, 0, received, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Average -60 against the touch-like RSSI -45.
        assertEquals("-15", LocationPermissionUtil.getRssiOffset(device));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SELECT_DEVICE_BLE_SENSITIVITY_SETTING_SUCCESS"));
        AppContextHolder.selectedDevice = null;
    }

    /** A retried key exchange whose connection cannot start says so instead of leaving the screen waiting. */
    @Test
    public void aKeyExchangeRetryThatCannotConnectShowsTheNoConnectionAlert() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenRouter router = ScreenRouter.instance;
        router.activityRef = new WeakReference<>(activity);
        HashMap<String, String> map = new HashMap<>();
        map.put("ModelName", "Canon P1");
        map.put("BluetoothAddress", "00:00:00:00:00:01");
        BleDevice device = new BleDevice(map);
        router.currentScreen = ScreenRouter.ScreenType.BLE030_BLE_CONNECTING;
        AppContextHolder.selectedDevice = device;
        router.navigateTo(ScreenRouter.ScreenType.BLE001_SENSITIVITY_SETTING_GUIDE, null, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        CNDEBleSensitivitySettingGuideFragment guide = (CNDEBleSensitivitySettingGuideFragment) router.currentFragment;
        ViewUtil.selectedDeviceInfo = new SelectedDeviceInfo(device);

        // The printer asks for a retry; the stand-in connection then cannot start.
        guide.onConnectPeripheralFinish(new BleConnectTask(device, BleConnectTask.BleConnectStatus.KEY_EXCHANGE),
                BleConnectTask.BleConnectStatus.KEY_EXCHANGE, 35139863);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SELECT_DEVICE_NO_CONNECTION_ERROR_TAG"));
        ViewUtil.selectedDeviceInfo = null;
        AppContextHolder.selectedDevice = null;
    }
}
