package accesspoint;

import ssid.SsidPrefixes;

/**
 * SSID prefixes of a printer's own access points.
 */
public final class ApPrefixes {

    public static final String[] PRINTER_AP_PREFIXES = SsidPrefixes.PREFIXES;

    private ApPrefixes() {
    }
}
