package cpb.jp.co.canon.oip.android.cms.ui.fragment.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import blecontrol.BleUnlockControlPanelTask;
import bledevice.BleDevice;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import l7.ScreenRouter;

@RunWith(RobolectricTestRunner.class)
public class CNDEBLELoginFragmentTest {

    @Test
    public void refusedUnlockShowsTheAuthenticationError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenRouter.instance.activityRef = new WeakReference<>(activity);
        CNDEBLELoginFragment fragment = new CNDEBLELoginFragment();
        BleDevice device = new BleDevice(new HashMap<String, String>());
        BleUnlockControlPanelTask task = new BleUnlockControlPanelTask(device, true);
        fragment.unlockTask = task;

        fragment.onUnlockFinished(task, 35139845);

        FragmentManager manager = activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        Fragment alert = manager.findFragmentByTag("BLE_LOGIN_FAILED_TAG");
        assertNotNull(alert);
        assertEquals(R.string.ms_DeviceAuthenticationError, alert.getArguments().getInt("MessageID"));
        assertNull(fragment.unlockTask);
    }
}
