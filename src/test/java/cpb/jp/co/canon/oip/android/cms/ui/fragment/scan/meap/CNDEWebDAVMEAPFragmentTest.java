package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import app.lantedor.CanonDevice;
import app.scan.MeapScanService;
import app.scansettings.SettingLabels;
import app.settinglist.SettingRow;
import app.scansettings.ScanSettingsHolder;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea.CNDEDeaScanTopFragmentTest;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import fileserver.FileServerManager;
import hub.JobListStarterTest;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;
import scanner.BleDevice;
import v6.PrefValueStore;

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
        ScreenRouter.instance.previousScreen = null;
        ScreenRouter.instance.startingScreen = null;
        PrefValueStore.setValue("webdav", null);
        FileServerManager.release();
        AppContextHolder.initialize();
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
        device = CNDEDeaScanTopFragmentTest.registerADevice();
        FragmentActivity activity = openTheScreen();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SCN_002_TAG"));
        CNDEWebDAVMEAPFragment fragment = (CNDEWebDAVMEAPFragment) ScreenRouter.instance.currentFragment;
        SettingRow<?> colorMode = (SettingRow<?>) fragment.getListView().getAdapter().getItem(0);
        assertEquals(activity.getString(R.string.scanSetting_ColorMode), colorMode.name);
        assertEquals(MeapScanService.colorModes.size(), fragment.colorModeNames.length);
        assertEquals(SettingLabels.getLabel(MeapScanService.colorModes.get(fragment.colorModeIndex)), colorMode.value);
    }

    /** For a device without a document feeder (no both-side row), a new density replaces the last row. */
    @Test
    public void aDensityChangeWithoutAFeederUpdatesTheDensityRow() {
        device = CNDEDeaScanTopFragmentTest.registerADevice();
        openTheScreen();
        CNDEWebDAVMEAPFragment fragment = (CNDEWebDAVMEAPFragment) ScreenRouter.instance.currentFragment;
        int rows = fragment.settingItems.size();
        fragment.concentrationIndex = fragment.concentrationNames.length - 1;

        CNDEWebDAVMEAPFragment.updateSettingItem(fragment, "Concentration");

        assertEquals(rows, fragment.getListView().getAdapter().getCount());
        SettingRow<?> density = (SettingRow<?>) fragment.getListView().getAdapter().getItem(rows - 1);
        assertEquals(fragment.concentrationNames[fragment.concentrationIndex], density.value);
        assertEquals(CNDEWebDAVMEAPFragment.ScanSettingType.FILE_TYPE, ((SettingRow<?>) fragment.getListView().getAdapter().getItem(rows - 2)).type);
    }

    /** After a failed settings report the MEAP scan screen, opened through the router, shows no connection. */
    @Test
    public void aFailedSettingsReportShowsNoConnection() {
        device = CNDEDeaScanTopFragmentTest.registerADevice();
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

    /**
     * The scan button of the screen, opened through the router on the module's activity, applies the screen's
     * settings through the device's MEAP setting session and runs the MEAP scan job for the device's address;
     * the job's applet status request finds no applet there, and its failure, as the job reports it, reaches
     * the screen, which closes its progress and shows the error. The module, started again, does the same with
     * another colour mode.
     */
    @Test
    public void theScanButtonRunsTheMeapScanJobAndShowsItsFailure() throws Exception {
        device = CNDEDeaScanTopFragmentTest.registerADevice();
        // On the phone's Wi-Fi (this machine), the screen's file server on a free port.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        try (ServerSocket free = new ServerSocket(0)) {
            PrefValueStore.setValue("webdav", String.valueOf(free.getLocalPort()));
        }

        String[][] settings = {{"Color", "FullColor"}, {"GrayScale", "GrayScale"}};
        for (String[] colorMode : settings) {
            ActivityController<MainActivity> module = JobListStarterTest.startTheModule();
            MainActivity activity = module.get();
            assertTrue(ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP, null, null));
            shadowOf(Looper.getMainLooper()).idle();
            CNDEWebDAVMEAPFragment fragment = (CNDEWebDAVMEAPFragment) ScreenRouter.instance.currentFragment;
            fragment.settingsManager.setValue("ColorMode", colorMode[0]);

            activity.findViewById(R.id.scn025_frame_scanButton).performClick();
            FragmentManager dialogs = activity.getSupportFragmentManager();
            assertNotNull(fragment.progressDialog);
            long end = System.currentTimeMillis() + 20000;
            while (dialogs.findFragmentByTag("SCN_002_TAG") == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(colorMode[1], ((MeapScanService) ((BleDevice) device).settingSession).jobSettings.colorMode);
            // The connection failure of the applet status request (the device's address, port 8000), as the job reports it.
            assertEquals(MeapScanService.toDeviceCode(34484480), fragment.resultCode);
            assertNull(dialogs.findFragmentByTag("SCN_005_TAG"));
            AlertDialog alert = (AlertDialog) ((DialogFragment) dialogs.findFragmentByTag("SCN_002_TAG")).getDialog();
            assertEquals(activity.getString(R.string.ms_FailedToReceiveFile),
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            module.pause().stop().destroy();
        }
    }
}
