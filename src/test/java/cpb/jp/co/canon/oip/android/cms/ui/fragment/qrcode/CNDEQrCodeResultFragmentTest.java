package cpb.jp.co.canon.oip.android.cms.ui.fragment.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import qrresult.QrInfo;
import wifisetup.WifiNetworkHelper;

@RunWith(RobolectricTestRunner.class)
public class CNDEQrCodeResultFragmentTest {

    @Test
    public void aDirectModeCodeWithoutNetworkTellsThatDirectConnectionDidNotStart() {
        CNDEQrCodeResultFragment fragment = new CNDEQrCodeResultFragment();
        fragment.qrInfo = new QrInfo();
        fragment.qrInfo.directMode = "1";

        assertEquals(R.string.ms_DirectConnectionNotStartedError, fragment.getErrorMessageId());

        // A code that names a network fails as a plain connection error.
        fragment.qrInfo.ssid = "PrinterNet";
        assertEquals(R.string.ms_DeviceStatus_NoConnection, fragment.getErrorMessageId());
    }

    /** When the code's network goes, the app's connections no longer go to it. */
    @Test
    public void theLostNetworkNoLongerCarriesTheAppsConnections() {
        Context context = RuntimeEnvironment.getApplication();
        // The phone reports another network, so the join is told failed at once.
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("HomeNet");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(other);
        WifiNetworkHelper.connect(context, "PrinterNet", null, null);
        Network network = ShadowNetwork.newInstance(7);
        WifiNetworkHelper.networkCallback.onAvailable(network);

        WifiNetworkHelper.networkCallback.onLost(network);

        assertNull(context.getSystemService(ConnectivityManager.class).getBoundNetworkForProcess());
        WifiNetworkHelper.disableWifiNetwork(context);
    }
}
