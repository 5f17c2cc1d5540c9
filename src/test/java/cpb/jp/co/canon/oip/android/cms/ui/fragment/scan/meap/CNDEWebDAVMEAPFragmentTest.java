package cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.meap;

import static org.junit.Assert.assertEquals;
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

    /** After a failed settings report the MEAP scan screen, opened through the router, shows no connection. */
    @Test
    public void aFailedSettingsReportShowsNoConnection() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Address", "192.0.2.20");
        device = new ScanSupportFactory().createDevice(map);
        AppContextHolder.registerDevice(device);
        ((BleDevice) device).scanOptions = new ScanSettingsHolder();
        ((CanonDevice) device).notifyScanSettings(null, 84095232);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ScreenRouter.instance.changeScreen(activity, ScreenRouter.ScreenType.SCN025_WEBDAV_MEAP, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SCN_002_TAG")).getDialog();
        assertEquals(activity.getString(R.string.ms_DeviceStatus_NoConnection),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
