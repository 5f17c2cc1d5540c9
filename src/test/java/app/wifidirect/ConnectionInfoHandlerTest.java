package app.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.p2p.WifiP2pInfo;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoHandlerTest {

    @Test
    public void groupOwnerConnectsAndItsLossClearsTheState() throws Exception {
        NetworkState state = NetworkState.instance;
        ConnectionInfoHandler handler = new ConnectionInfoHandler(P2pChannelHolder.instance);

        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 49, 1});
        handler.onConnectionInfoAvailable(info);
        assertTrue(state.isConnected());
        assertEquals("192.168.49.1", state.getGroupOwnerAddress());

        synchronized (state) {
            state.interfaceName = "p2p-wlan0-0";
            state.ipAddress = "192.168.49.2";
        }
        handler.onConnectionInfoAvailable(new WifiP2pInfo());
        assertFalse(state.isConnected());
        assertNull(state.getGroupOwnerAddress());
        assertNull(state.interfaceName);
        assertNull(state.ipAddress);
    }
}
