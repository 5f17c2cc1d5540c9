package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.dea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.time.Duration;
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
import scansettings.ScanSettings;
import util.ViewUtil;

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
        ViewUtil.sharedSettings = null;
        AppContextHolder.reset();
    }

    /**
     * Registers a default device as the manual IP registration registers one, through the factory, at this
     * machine's address (no scanner answers there). The MEAP screen's test registers its device the same way.
     */
    public static CNMLDevice registerADevice() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Address", "127.0.0.1");
        map.put("IsAnyplacePrint", "1");
        CNMLDevice device = new ScanSupportFactory().createDevice(map);
        AppContextHolder.registerDevice(device);
        return device;
    }

    /** The scan settings a printer reports. */
    private static ScanSettingsHolder aReport() {
        ScanSettingsHolder caps = new ScanSettingsHolder();
        caps.inputSettings = new ArrayList<>(Arrays.asList("ADF", "Platen"));
        caps.fileTypes = new ArrayList<>();
        caps.colorModeAdf = caps.colorModePlaten = new ArrayList<>(Arrays.asList("Color", "GrayScale"));
        caps.resolutionAdf = caps.resolutionPlaten = new ArrayList<>(Arrays.asList(300));
        caps.docSizeAdf = caps.docSizePlaten = new ArrayList<>(Arrays.asList("SIZE_A4_PORTRAIT"));
        caps.gradationColorAdf = caps.gradationColorPlaten = new ArrayList<>(Arrays.asList(24));
        caps.grayScaleAdf = caps.grayScalePlaten = new ArrayList<>(Arrays.asList(8));
        return caps;
    }

    /** Opens the scan screen through the router from the given screen: the module's start is its dummy view. */
    private static FragmentActivity openTheScanTop(ScreenRouter.ScreenType from) {
        ScreenRouter.instance.currentScreen = from;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.SCN001_DEA_SCAN_TOP, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The text of the alert that the screen shows, or null when it shows none. */
    private static String shownAlert(FragmentActivity activity) {
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SCN_002_TAG");
        return alert == null ? null
                : ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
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
     * Opened from the module's start, the screen runs the device's settings report (the WSD scanner
     * configuration of the device's address), which fails with no scanner there, in place of an earlier
     * report: it shows no connection and shares no settings, so opened again from the top screen (the reuse
     * of the shared settings) it shows the same error instead of throwing.
     */
    @Test
    public void theScreenOpenedTwiceAfterAFailedReportShowsItsErrorBothTimes() {
        device = registerADevice();
        ((BleDevice) device).capabilities = aReport();
        FragmentActivity first = openTheScanTop(ScreenRouter.ScreenType.DUMMY_VIEW);
        assertNull(((BleDevice) device).capabilities);
        String noConnection = first.getString(R.string.ms_DeviceStatus_NoConnection);
        assertEquals(noConnection, shownAlert(first));

        assertEquals(noConnection, shownAlert(openTheScanTop(ScreenRouter.ScreenType.TOP001_TOP)));
    }

    /**
     * The scan button, with the settings an earlier opening shared, starts the WSD scan job for the registered
     * device's address; the job's probe fails with no scanner there, and that failure, through the job's
     * client context and the device, is the error the screen shows.
     */
    @Test
    public void aScanStartRunsTheWsdJobForTheDeviceAndShowsItsFailure() {
        device = registerADevice();
        ViewUtil.sharedSettings = new ScanSettings(new ScanSettingsMap(aReport()), 1);
        FragmentActivity activity = openTheScanTop(ScreenRouter.ScreenType.TOP001_TOP);
        CNDEDeaScanTopFragment fragment = (CNDEDeaScanTopFragment) ScreenRouter.instance.currentFragment;
        assertSame(device, fragment.scanDevice);
        assertEquals(5, fragment.getListView().getAdapter().getCount());

        activity.findViewById(R.id.scn001_text_scanButton).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (fragment.scanErrorCode == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(device.getAddress(), ((BleDevice) device).scanTask.host);
        // The probe's failure, as the job reports a failed start.
        assertEquals(33829122, fragment.scanErrorCode);
        assertEquals(activity.getString(R.string.ms_RemoteScannerSettingError), shownAlert(activity));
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
