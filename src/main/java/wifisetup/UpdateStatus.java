package wifisetup;

/** How a wireless setup attempt ended, as reported to WifiSetupListener. */
public enum UpdateStatus {
    SUCCESSFUL,
    ERROR,
    TIMEOUT_WIFIENABLING,
    TIMEOUT_CONNECTING
}
