package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.document.PrintableFile;
import app.lantedor.ScanSupportFactory;
import app.measurement.data.Record;
import app.units.ClientContext;
import app.scansettings.ScanSettingsHolder;
import app.scansettings.ScanSettingsMap;
import device.BleDevice;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.common.CNMLPathUtil;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.view.activity.ViewerActivity;
import l7.ScreenRouter;
import scan.job.ScanDeviceConfigOperation;
import scansettings.ScanSettings;

@RunWith(RobolectricTestRunner.class)
public class CNDEDeaScanTopFragmentTest {

    private CNMLDevice device;

    @After
    public void forgetTheDeviceAndTheScreen() {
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

    /** Opens the scan screen from the module's start (the router at its dummy view). */
    private static FragmentActivity openTheScanTop() {
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The platen retry after an empty feeder carries a size over only where the platen has it. */
    @Test
    public void trySetSettingRestoresTheSizeThePlatenDoesNotOffer() {
        ScanSettingsHolder caps = new ScanSettingsHolder();
        caps.inputSettings = new ArrayList<>(Arrays.asList("ADF", "Platen"));
        caps.fileTypes = new ArrayList<>();
        caps.docSizeAdf = new ArrayList<>(Arrays.asList("SIZE_A4_PORTRAIT", "SIZE_A3_PORTRAIT"));
        caps.docSizePlaten = new ArrayList<>(Arrays.asList("SIZE_A4_PORTRAIT", "SIZE_LETTER_PORTRAIT"));
        CNDEDeaScanTopFragment fragment = new CNDEDeaScanTopFragment();
        fragment.scanSettings = new ScanSettings(new ScanSettingsMap(caps), 1);

        fragment.scanSettings.setCurrentValue("InputSetting", "ADF");
        assertTrue(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", "SIZE_A3_PORTRAIT"));

        fragment.scanSettings.setCurrentValue("InputSetting", "Platen");
        assertTrue(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", "SIZE_LETTER_PORTRAIT"));
        assertFalse(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", "SIZE_A3_PORTRAIT"));
        assertEquals("SIZE_LETTER_PORTRAIT", fragment.scanSettings.getCurrentValue("DocSize"));
        assertFalse(CNDEDeaScanTopFragment.trySetSetting(fragment, "DocSize", ""));
    }

    /**
     * A device registered as the program registers one, through its factory, opens the scan screen from the
     * module's start (the router at its dummy view), and the screen builds its settings from the device.
     */
    @Test
    public void theScreenOpensWithARegisteredDefaultDevice() {
        registerADevice();
        // The scan settings a printer reports; the stand-in scanner has no connection to ask one.
        ScanSettingsHolder caps = new ScanSettingsHolder();
        caps.inputSettings = new ArrayList<>(Arrays.asList("ADF", "Platen"));
        caps.fileTypes = new ArrayList<>();
        caps.colorModeAdf = caps.colorModePlaten = new ArrayList<>(Arrays.asList("Color", "GrayScale"));
        caps.resolutionAdf = caps.resolutionPlaten = new ArrayList<>(Arrays.asList(300));
        caps.docSizeAdf = caps.docSizePlaten = new ArrayList<>(Arrays.asList("SIZE_A4_PORTRAIT"));
        caps.gradationColorAdf = caps.gradationColorPlaten = new ArrayList<>(Arrays.asList(24));
        caps.grayScaleAdf = caps.grayScalePlaten = new ArrayList<>(Arrays.asList(8));
        ((BleDevice) device).capabilities = caps;
        openTheScanTop();

        CNDEDeaScanTopFragment fragment = (CNDEDeaScanTopFragment) ScreenRouter.instance.currentFragment;
        assertSame(device, fragment.scanDevice);
        assertEquals(5, fragment.getListView().getAdapter().getCount());
        assertEquals(ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP, ScreenRouter.instance.currentScreen);
    }

    /**
     * The scan settings report the WSD configuration step sends to the device are what the screen reads: after a
     * failed report the screen opened through the router shows no connection instead of building its settings.
     */
    @Test
    public void aFailedSettingsReportShowsNoConnection() {
        registerADevice();
        // An earlier report's settings; the next report, with no device type to probe, fails.
        ((BleDevice) device).capabilities = new ScanSettingsHolder();
        ScanDeviceConfigOperation operation = new ScanDeviceConfigOperation(null, "id", "127.0.0.1");
        operation.jobHolder = new Record();
        operation.jobHolder.context = new ClientContext();
        operation.jobHolder.context.device = (BleDevice) device;
        operation.run();
        FragmentActivity activity = openTheScanTop();

        AlertDialog alert = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SCN_002_TAG")).getDialog();
        assertEquals(activity.getString(R.string.ms_DeviceStatus_NoConnection),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /** A finished scan, once its alert is closed, opens the viewer with its pages as the scan result. */
    @Test
    public void theScanResultOpensTheViewerWithItsPages() throws Exception {
        File page = new File(CNMLPathUtil.getPath(8), "scan_0001.png");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        AppContextHolder.context.getSharedPreferences("directory_for_scan", 0).edit()
                .putString("directory_for_scan.uri", "content://com.android.externalstorage.documents/tree/primary%3AScan").commit();
        AppContextHolder.selectedPreview = new PrintableFile(page);
        AppContextHolder.previewItems = new ArrayList<>(Collections.singletonList(AppContextHolder.selectedPreview));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenRouter.instance.activityRef = new WeakReference<>(activity);
        ScanSettingsHolder caps = new ScanSettingsHolder();
        caps.inputSettings = new ArrayList<>(Arrays.asList("ADF", "Platen"));
        caps.fileTypes = new ArrayList<>();
        CNDEDeaScanTopFragment fragment = new CNDEDeaScanTopFragment();
        fragment.scanSettings = new ScanSettings(new ScanSettingsMap(caps), 1);
        fragment.scanSettings.setCurrentValue("FileFormat", "PDF");
        fragment.requestIntent = new Intent();

        fragment.handleScreenAction(ScreenRouter.ScreenType.SCN007_PREVIEW_SCAN);
        fragment.new AlertResultListener().onDialogDismissed("SCAN_COMPLETE_TAG", 0);
        Intent toViewer = shadowOf(activity).getNextStartedActivity();

        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, toViewer).setup().get();
        assertEquals(Collections.singletonList(Uri.fromFile(page)), viewer.getPageUris());
        assertEquals(viewer.getString(R.string.viewer_activity_title), viewer.getTitleText());
    }
}
