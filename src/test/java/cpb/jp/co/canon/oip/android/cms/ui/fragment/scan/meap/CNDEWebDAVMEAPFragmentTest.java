package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lantedor.CanonDevice;
import app.lantedor.ScanSupportFactory;
import app.scan.MeapScanService;
import app.scansettings.SettingLabels;
import app.settinglist.SettingRow;
import app.scansettings.ScanSettingsHolder;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import scanner.BleDevice;

@RunWith(RobolectricTestRunner.class)
public class CNDEWebDAVMEAPFragmentTest {

    private CNMLDevice device;

    @After
    public void tearDown() {
        CNMLDeviceManager.setDefaultDevice(null);
        CNMLDeviceManager.deregisterDevice(device);
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.activityRef = null;
    }

    /** Registers a default device as the program registers one, through its factory. */
    private void registerADevice() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Address", "192.0.2.20");
        device = new ScanSupportFactory().createDevice(map);
        AppContextHolder.registerDevice(device);
    }

    /** Opens the MEAP scan screen through the router, as the top screen does for a printer with the applet. */
    private static FragmentActivity openTheScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen opened for a registered default device lists the settings its MEAP setting session reports. */
    @Test
    public void theScreenShowsTheSettingSessionsReport() {
        registerADevice();
        FragmentActivity activity = openTheScreen();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SCN_002_TAG"));
        CNDEWebDAVMEAPFragment fragment = (CNDEWebDAVMEAPFragment) ScreenRouter.instance.currentFragment;
        SettingRow<?> colorMode = (SettingRow<?>) fragment.getListView().getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.scanSetting_ColorMode), colorMode.name);
        assertEquals(MeapScanService.colorModes.size(), fragment.colorModeNames.length);
        assertEquals(SettingLabels.getLabel(MeapScanService.colorModes.get(fragment.colorModeIndex)), colorMode.value);
    }

    /** After a failed settings report the MEAP scan screen, opened through the router, shows no connection. */
    @Test
    public void aFailedSettingsReportShowsNoConnection() {
        registerADevice();
        ((BleDevice) device).scanOptions = new ScanSettingsHolder();
        ((CanonDevice) device).notifyScanSettings(null, 84095232);
        // The device's setting session, terminated, reports to no one: the failed report stands.
        MeapScanService session = new MeapScanService("192.0.2.20");
        session.terminate();
        ((BleDevice) device).settingSession = session;
        FragmentActivity activity = openTheScreen();

        AlertDialog alert = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SCN_002_TAG")).getDialog();
        assertEquals(activity.getString(R.string.ms_DeviceStatus_NoConnection),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
