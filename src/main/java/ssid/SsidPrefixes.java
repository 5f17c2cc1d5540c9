package ssid;

/**
 * SSID prefixes of the networks a printer opens itself: its setup access point and its
 * Wi-Fi Direct group.
 */
public final class SsidPrefixes {

    public static final String[] PREFIXES = {"Canon_ij_", "DIRECT-"};

    private SsidPrefixes() {
    }
}
