package wifi;

/**
 * The state one connection flow of the business-printer module hands from screen to screen.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /** A print preview is waiting for the device the BLE search picks. */
    public boolean previewActive = false;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** The network a Wi-Fi request of the flow asks to join. */
    public static final class WifiCredentials {
        public final String ssid;
        public final String password;

        public WifiCredentials(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }
    }

    /** The flow was started from the direct connection screen. */
    public boolean directConnectFlag = false;

    /** The last Wi-Fi result of the flow (1: joined) and the network it was for. */
    public int wifiResult = 0;
    public WifiCredentials wifiCredentials = null;

    /** The device the flow found last. */
    public jp.co.fenrovex.android.cnml.device.CNMLDevice lastDevice = null;

    /** The flow's device is found and stored: no further search is needed. */
    public boolean setupCompleted = false;

    /** Drops what an unfinished flow left behind. */
    public void refresh() {
        wifiResult = 0;
        wifiCredentials = null;
        lastDevice = null;
        setupCompleted = false;
    }

    public void setLastDevice(jp.co.fenrovex.android.cnml.device.CNMLDevice device) {
        lastDevice = device;
        setupCompleted = device != null;
    }

    public void notifyWifiResult(int result, WifiCredentials credentials) {
        wifiResult = result;
        wifiCredentials = credentials;
    }
}
