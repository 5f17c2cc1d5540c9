package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fenrovex.oip.android.cms.service.CNDEService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.lantedor.ScanSupportFactory;
import app.webdav.FileReceiver;
import cpb.jp.co.canon.oip.android.cms.ui.fragment.scan.webdav.CNDEWebDAVFragment;
import cpb.jp.co.canon.oip.android.opal.ui.activity.MainActivity;
import j8.AppContextHolder;
import jp.co.fenrovex.android.cnml.device.CNMLDevice;
import jp.co.fenrovex.android.cnml.device.CNMLDeviceManager;
import l7.ScreenRouter;
import v6.PrefValueStore;
import wifisetup.WifiUtil;

@RunWith(RobolectricTestRunner.class)
public class WifiStateReceiverTest {

    @After
    public void tearDown() {
        CNMLDevice device = CNMLDeviceManager.getDefaultDevice();
        CNMLDeviceManager.setDefaultDevice(null);
        CNMLDeviceManager.deregisterDevice(device);
        FileReceiver.reset();
        WifiUtil.current = null;
        ScreenRouter.instance.currentFragment = null;
        ScreenRouter.instance.currentScreen = ScreenRouter.ScreenType.DUMMY_VIEW;
        ScreenRouter.instance.activityRef = null;
    }

    private static int put(int port, String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + port + "/" + name).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(name.getBytes("US-ASCII"));
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    /** The WebDAV scan screen starts its server when the phone joins a Wi-Fi network, and takes a scan's pages
     * from the default device. */
    @Test
    public void joiningWifiStartsTheWebDavScanServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CNDEService service = Robolectric.buildService(CNDEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CNDEService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try {
            controller.create();
        } catch (RuntimeException e) {
            // The module's start stops at its secure settings (README); its Wi-Fi receiver is registered before.
        }
        controller.start().resume();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PrefValueStore.setValue("webdav", String.valueOf(port));
        // The scanner that sends the pages: the default device, here on this machine.
        HashMap<String, String> address = new HashMap<>();
        address.put("Address", "127.0.0.1");
        AppContextHolder.registerDevice(new ScanSupportFactory().createDevice(address));
        ScreenRouter.instance.showScreen(ScreenRouter.ScreenType.SCN004_WEBDAV, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The phone joins a Wi-Fi network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ScreenRouter.instance.currentFragment instanceof CNDEWebDAVFragment);
        assertEquals(200, put(port, "IMG_20220101125959_0001.jpg"));
        assertEquals(200, put(port, "IMG_20220101125959_0002.jpg"));
    }
}
